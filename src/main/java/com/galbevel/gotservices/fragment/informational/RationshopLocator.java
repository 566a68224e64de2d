/*
 * Shows shops near a location on a map. Once the map is ready, it asks for location permission. It
 * then posts the first reported device fix, a tapped map point or a searched address to the
 * configured domain as request id 10. The reply's "rationShops" array is stored in shops, and
 * refreshMarkers redraws the map from it, fitting the camera around the shop markers. Each marker
 * id maps back to its shop JSON through markerShops, so the info window can show that shop's
 * number. While requestInProgress is set, new requests are dropped; onFinish or onError clears it.
 */
package com.galbevel.gotservices.fragment.informational;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class RationshopLocator extends Parent implements LocationListener, AdapterView.OnItemSelectedListener {
    /**
     * Holds only shop markers, not the my-location marker. Their positions define the camera
     * bounds in refreshMarkers.
     */
    private final List<Marker> markers = new ArrayList<>();
    /**
     * Keyed by Marker id. The info window adapter looks a marker up here and treats a miss as the
     * my-location marker.
     */
    private final HashMap<String, JSONObject> markerShops = new HashMap<>();
    private TAppFolio activity;
    private GoogleMap map;
    private View rootView;
    private Parent.OnFragmentInteractionListener interactionListener;
    private String serviceTitle, serviceName;
    /**
     * Three quarters of the screen width in pixels, set in setupMap and used as the width of every
     * info window.
     */
    private int infoWindowWidth;
    private JSONArray shops;
    /**
     * requestInProgress allows one outstanding shop request at a time. locationReceived makes only
     * the first location fix trigger a request.
     */
    private boolean requestInProgress, locationReceived = false;
    /**
     * Device position from the first location fix. searchClosed re-queries around it.
     */
    private LatLng lastLocation;
    /**
     * Last tapped map point. When set, it takes precedence over lastLocation as the position of
     * the my-location marker.
     */
    private LatLng selectedLocation;

    /**
     * Returns null when the shop is null or either coordinate string is empty, and refreshMarkers
     * skips that shop. A non-numeric coordinate throws instead, which ends the marker loop in
     * refreshMarkers' catch.
     */
    private LatLng parseLatLng(JSONObject shop) {
        return shop == null || TextUtils.isEmpty(Utils.getString(shop, "latitude"))
                || TextUtils.isEmpty(Utils.getString(shop, "longitude")) ? null :
                new LatLng(Double.parseDouble(Utils.getString(shop, "latitude")),
                        Double.parseDouble(Utils.getString(shop, "longitude")));
    }

    private static void handleInfoWindowClick(Marker marker) {
    }

    /**
     * A tap moves the my-location marker to the tapped point at once, then asks for shops around
     * it. If a request is already running, the query is dropped but the marker still moves.
     */
    private void handleMapClick(LatLng latLng) {
        if (latLng != null) {
            selectedLocation = latLng;
            refreshMarkers();
            requestShops(latLng);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Runs as the getMapAsync callback. refreshMarkers and enableMyLocation do nothing while map
     * is null, so markers can only appear after this.
     */
    private void setupMap(final GoogleMap googleMap) {
        this.map = googleMap;
        map.setOnMapClickListener(this::handleMapClick);
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Divides before multiplying, so a 1080-pixel width gives 1080 / 4 = 270, then 270 * 3
            // = 810.
            infoWindowWidth = displayMetrics.widthPixels / 4 * 3;
        } catch (Exception exception) {
            TraceUtils.logException(exception);
        }
        // The answer arrives in onRequestPermissionsResult under code 101, which turns on the
        // my-location layer.
        checkLocationPermission();
        Utils.isLocationServicesEnabled(activity, true);
        activity.hideNotificationMenuItem();
        activity.enableSearch(true);
    }

    /**
     * Acts on the first non-null fix only; later device moves never re-query. The flag is set even
     * if requestShops returned early because another request was running.
     */
    private void handleMyLocationChanged(Location location) {
        if (!locationReceived && location != null) {
            lastLocation = new LatLng(location.getLatitude(), location.getLongitude());
            requestShops(lastLocation);
            locationReceived = true;
        }
    }

    /**
     * Rebuilds the whole map from state. It clears every marker, draws the my-location marker at
     * selectedLocation or else lastLocation, then adds one marker per shop that has coordinates.
     */
    private void refreshMarkers() {
        try {
            activity.hideNotificationMenuItem();
            if (map == null) return;
            map.clear();
            markers.clear();
            LatLng firstPosition = selectedLocation == null ? lastLocation : selectedLocation;
            if (firstPosition != null) {
                addMarker(firstPosition, null);
            }

            if (shops != null) {
                for (int position = 0; position < shops.length(); position++) {
                    JSONObject shop = shops.getJSONObject(position);
                    LatLng latLng = parseLatLng(shop);
                    if (latLng != null) {
                        addMarker(latLng, shop);
                    }
                }
                // The bounds come from shop markers only, so with no shops the camera stays where
                // it was.
                if (!markers.isEmpty()) {
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    for (Marker iMapMarker : markers) {
                        boundsBuilder.include(iMapMarker.getPosition());
                    }
                    // Fits all shop markers in view with 150 pixels of padding.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 150);
                    map.animateCamera(cameraUpdate);
                }
            }
        } catch (Exception exception) {
            TraceUtils.logException(exception);
        }
    }

    /**
     * Called only after onRequestPermissionsResult saw every requested permission granted, which
     * is what the lint suppression relies on.
     */
    @SuppressLint("MissingPermission")
    private void enableMyLocation() {
        activity.hideNotificationMenuItem();
        try {
            if (map != null) {
                map.setMyLocationEnabled(true);
                // Every location update goes to handleMyLocationChanged, which uses only the first
                // one.
                map.setOnMyLocationChangeListener(this::handleMyLocationChanged);
            }
        } catch (Exception exception) {
            TraceUtils.logException(exception);
        }
    }

    /**
     * Builds a signed JSON POST to the "domain" property with the Service header from serviceName.
     * Coordinates, a 10000 radius and Action 4 are added only for a non-null latLng. The reply
     * comes back through onFinish or onError under id 10.
     */
    private void requestShops(LatLng latLng) {
        if (requestInProgress) return;
        requestInProgress = true;
        String domainName = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", serviceName);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE("Rationshop locator", "Request Headers: " + headers);
        task.setContentType("application/json");
        JSONObject request = new JSONObject();
        try {
            // Transaction id is the current time in milliseconds, as a string.
            request.put("tid", System.currentTimeMillis() + "");
            request.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            request.put("channel", "ANDROID");
            if (latLng != null) {
                headers.setAttribute("Action", 4);
                request.put("latitude", latLng.latitude);
                request.put("longitude", latLng.longitude);
                request.put("radius", 10000);
            }
        } catch (Exception exception) {
            TraceUtils.logException(exception);
        }
        String requestStr = request.toString();
        task.userRequest(activity.getString(R.string.please_wait), 10, domainName, requestStr);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull @NotNull String[] permissions, @NonNull @NotNull int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // 101 matches the code sent by checkLocationPermission.
            if (requestCode == 101) {
                boolean allGranted = true;
                // An empty grantResults array leaves allGranted true.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
                if (allGranted) {
                    enableMyLocation();
                } else {
                    activity.hideNotificationMenuItem();
                    // Without permission, the camera moves to a fixed point at zoom 6.3 and a
                    // toast says the permissions are required.
                    if (map != null) map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(17.393376, 78.467574), 6.3f));
                    activity.showToast(activity, activity.getString(R.string.required_location_permissions));
                }
            }
        } catch (Exception exception) {
            TraceUtils.logException(exception);
        }
    }

    private void checkLocationPermission() {
        requestPermissions(Constants.LOCATION_PERMISSIONS, 101);
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * A shop (non-null item) gets a default marker tracked in markers and markerShops. A null item
     * is the my-location marker: it gets a custom icon, is not tracked, and is skipped if the
     * drawable is missing. The click listener and info window adapter are set again on every call.
     */
    void addMarker(LatLng latLng, final JSONObject item) {
        try {
            MarkerOptions displayedUser = new MarkerOptions()
                    .title(item == null ? activity.getString(R.string.my_location)
                            : Utils.getString(item, "name"))
                    .position(latLng);
            if (item == null) {
                Drawable currentLocationDrawable = ContextCompat.getDrawable(activity,
                        R.drawable.ic_current_location);
                if (currentLocationDrawable != null) {
                    BitmapDescriptor iconBitmapDescriptor = BitmapDescriptorFactory
                            .fromBitmap(((BitmapDrawable) currentLocationDrawable).getBitmap());
                    map.addMarker(displayedUser).setIcon(iconBitmapDescriptor);
                }
            } else {
                Marker marker = map.addMarker(displayedUser);
                markers.add(marker);
                markerShops.put(marker.getId(), item);
            }
            map.setOnInfoWindowClickListener(RationshopLocator::handleInfoWindowClick);
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker arg0) {
                    return null;
                }

                @SuppressLint("SetTextI18n")
                @Override
                public View getInfoContents(Marker marker) {
                    // Inflated anew each time an info window opens, sized to infoWindowWidth by
                    // the layout params below.
                    View v = activity.getLayoutInflater().inflate
                            (R.layout.info_window_layout_ration_shop, null);

                    v.setLayoutParams(new LinearLayout.LayoutParams(infoWindowWidth,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    TextView titleTV = v.findViewById(R.id.locationTitleTV);

                    // A marker missing from markerShops is shown as my location. A shop shows
                    // "<shop number label>: <number>".
                    JSONObject item = markerShops.get(marker.getId());
                    titleTV.setText(item == null ? activity.getResources().getString(R.string.my_location)
                            : String.format("%s: %s", activity.getResources().getString(R.string.shop_number),
                            Utils.getString(item, "number")));

                    return v;
                }
            });
        } catch (Exception exception) {
            TraceUtils.logException(exception);
        }

    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host activity must be a TAppFolio and an OnFragmentInteractionListener, or these
        // casts throw.
        activity = (TAppFolio) context;
        interactionListener = (Parent.OnFragmentInteractionListener) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        interactionListener.onFragmentInteraction(serviceTitle, null, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
        activity.hideNotificationMenuItem();
        activity.enableSearch(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] lang_locale = activity.getResources().getStringArray(R.array.lang_locale);
        // The locale is applied before inflating, so the strings follow the saved language index.
        Utils.setLocale(activity, lang_locale[APIDao.getInstance(activity).getLocaleIndex()]);
        // Returns the cached view when the view is created again, so the map is set up only once
        // per fragment instance.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_rationshop_locator, container, false);
        try {
            if (getArguments() != null) {
                serviceTitle = getArguments().getString("serviceTitle");
                // Sent as the Service header by requestShops; it stays null when there are no
                // arguments.
                serviceName = "rationshops";
            }

            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment))
                    .getMapAsync(this::setupMap);
        } catch (Exception exception) {
            TraceUtils.logException(exception);
        }
        return rootView;
    }

    @Override
    public void onFinish(Object result, int apiId) {
        try {
            // Cleared first, so a failure to parse the reply below does not block later requests.
            requestInProgress = false;
            // Id 10 is the one requestShops passes to userRequest.
            if (apiId == 10 && result != null) {

                TraceUtils.logE("Rationshop Lccator", "Rationshop list: " + result.toString());
                JSONObject respData = new JSONObject(result.toString());
                // resCode "000" means success. Any other code clears shops and redraws the map so
                // old shop markers go away, then shows resDesc or, when that is empty, a
                // no-shops-within-10-km dialog.
                if ("000".equalsIgnoreCase(respData.optString("resCode"))) {
                    shops = respData.optJSONArray("rationShops");
                    refreshMarkers();
                } else {
                    shops = null;
                    refreshMarkers();
                    if (!TextUtils.isEmpty(Utils.getString(respData, "resDesc"))) {
                        activity.showResDescMsg(respData, "resDesc");
                    } else {
                        MessageDialog messageDialog = MessageDialog.newInstance(activity.getString(R.string.message),
                                "", activity.getString(R.string.no_ration_shops_in_10km));
                        messageDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
                activity.hideOnlySoftKeyboard();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onError(String errMsg, int apiId) {
        activity.showToast(activity, errMsg);
        requestInProgress = false;
    }

    @Override
    public void searchContent(String key) {
        activity.hideOnlySoftKeyboard();
        // Geocodes the typed text; an address that cannot be resolved does nothing. The result is
        // not stored in selectedLocation, so the my-location marker stays where it was.
        LatLng location = Utils.getLocationFromAddress(activity, key);
        TraceUtils.logE("Search", "Rationshop locator: locationFromAddress: " + location);
        if (location != null) {
            requestShops(location);
        }
    }

    @Override
    public void searchClosed() {
        // Closing the search re-queries around the device fix, or clears the shops when no fix has
        // arrived.
        if (lastLocation != null) {
            requestShops(lastLocation);
        } else {
            shops = null;
            refreshMarkers();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Announces the title to the host again when the fragment becomes visible.
        if (!hidden) {
            interactionListener.onFragmentInteraction(serviceTitle, null, false);
        }
    }
}

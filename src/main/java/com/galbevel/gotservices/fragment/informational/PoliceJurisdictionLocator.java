/*
 * Shows a map that finds the police jurisdiction covering the user's position, or a place picked
 * from a search box, and draws its outline. When the map is ready it asks for location permission.
 * After that, the first my-location fix or a tap on the my-location button posts a point lookup,
 * and picking a search suggestion posts a lookup by id; both answers return through onFinish with
 * request code 10. That handler stores the first jurisdiction record and its vertex array in
 * fields, and refreshMap then clears the map, re-adds the current-position marker and starts
 * JurisdictionPolygonTask. The task draws the outline, zooms to it and opens a details dialog when
 * the outline is tapped. The searchable list is fetched with request code 11 and kept in apiDao so
 * later opens of the screen can reuse it.
 */
package com.galbevel.gotservices.fragment.informational;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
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
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.PlaceSearchAdapter;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting context must be a TAppFolio that also implements OnFragmentInteractionListener,
 * because onAttach casts it to both.
 */
public class PoliceJurisdictionLocator extends Parent implements LocationListener {

    private View rootView;
    private TAppFolio activity;
    private OnFragmentInteractionListener listener;
    private GoogleMap map;
    private String serviceTitle, serviceType;
    /**
     * Maps a map marker id to the record shown in its info window; a null value, as stored for the
     * current-position marker, makes the info window show the my-location heading and hide the
     * other rows.
     */
    private final HashMap<String, JSONObject> markerData = new HashMap<>();
    /**
     * Pixel width for the info-window and dialog content, set in onMapReady to three quarters of
     * the screen width.
     */
    private int infoWindowWidth;
    /**
     * Latest my-location fix; it places the current-position marker and is the point sent when the
     * my-location button is tapped.
     */
    private LatLng currentLatLng;
    /**
     * requestInProgress limits fetchJurisdiction to one point lookup at a time and is cleared in
     * onFinish and onError; locationCentered lets only the first location fix trigger a lookup.
     */
    private boolean requestInProgress, locationCentered = false;
    /**
     * Outline vertices of the current jurisdiction, each an object holding latitude and longitude
     * strings; null means the next refresh draws no outline.
     */
    private JSONArray polygonCoordinates;
    /**
     * First record of the last successful code 10 response; the dialog opened by tapping the
     * outline shows it.
     */
    private JSONObject jurisdiction;
    private AutoCompleteTextView searchView;

    /**
     * These LocationListener callbacks only log; position updates reach this fragment through the
     * map's my-location change listener set in enableMyLocation.
     */
    @Override
    public void onLocationChanged(Location location) {
        TraceUtils.logE("MeesevaLocator", "MeesevaLocator: onLocationChanged: " + location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        TraceUtils.logE("MeesevaLocator", "MeesevaLocator: onStatusChanged: provider," + provider + ", status: " + status);
    }

    @Override
    public void onProviderEnabled(String provider) {
        TraceUtils.logE("MeesevaLocator", "MeesevaLocator: onProviderEnabled: " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        TraceUtils.logE("MeesevaLocator", "MeesevaLocator: onProviderDisabled: " + provider);
    }

    @SuppressLint("StaticFieldLeak")
    private class JurisdictionPolygonTask extends AsyncTask<Void, Void, ArrayList<LatLng>> {

        @Override
        protected ArrayList<LatLng> doInBackground(Void... params) {
            // Any entry that fails to read is logged and skipped, so one bad vertex does not drop
            // the whole outline. parseLatLng returns null when latitude or longitude is blank, and
            // such a vertex is skipped as well.
            if (polygonCoordinates != null) {
                ArrayList<LatLng> latLngList = new ArrayList<>();
                for (int a = 0; a < polygonCoordinates.length(); a++) {
                    try {
                        LatLng latLng = parseLatLng(polygonCoordinates.getJSONObject(a));
                        if (latLng != null) latLngList.add(latLng);
                    } catch (JSONException e) {
                        TraceUtils.logException(e);
                    }
                }

                return latLngList;
            }

            // A null vertex array yields an empty list, which onPostExecute treats as nothing to
            // draw.
            return new ArrayList<>();
        }

        @Override
        protected void onPostExecute(ArrayList<LatLng> latLngArrayList) {
            super.onPostExecute(latLngArrayList);

            // The progress shown in onPreExecute is dismissed first, so it closes even when there
            // is nothing to draw.
            dismissProgress();
            // Only a non-empty list is drawn, which also keeps zoomToBounds from building bounds
            // with no points. With a fully opaque pin_focused colour, alpha 0xFF minus 0x77 leaves
            // 0x88 in the fill, about 53 percent opacity.
            if (latLngArrayList != null && !latLngArrayList.isEmpty()) {
                // Fill uses the stroke colour with a lowered alpha component
                Polygon polygon = map.addPolygon(new PolygonOptions()
                        .addAll(latLngArrayList)
                        .fillColor(activity.getResources().getColor(R.color.pin_focused) - 0x77000000)
                        .strokeColor(activity.getResources().getColor(R.color.pin_focused))
                        .strokeWidth(10));

                zoomToBounds(latLngArrayList);

                // A clickable polygon plus one map-wide polygon listener makes a tap on the
                // outline open the jurisdiction dialog; map.clear in refreshMap removes the old
                // polygon before a new one is drawn.
                polygon.setClickable(true);
                if (map != null)
                    map.setOnPolygonClickListener(polygonClickListener());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows a wait message before parsing; onPostExecute closes it again.
            showProgress(activity.getResources().getString(R.string.pleasewait), activity);
        }

        private GoogleMap.OnPolygonClickListener polygonClickListener() {
            return this::onPolygonClick;
        }

        /**
         * A null object also yields null. For example, latitude "12.5" and longitude "-3.25" give
         * LatLng(12.5, -3.25), each string read with Double.parseDouble.
         */
        private LatLng parseLatLng(JSONObject locationObj) {
            if (locationObj != null
                    && !TextUtils.isEmpty(Utils.getString(locationObj, "latitude"))
                    && !TextUtils.isEmpty(Utils.getString(locationObj, "longitude")))
                return new LatLng(Double.parseDouble(Utils.getString(locationObj, "latitude")),
                        Double.parseDouble(Utils.getString(locationObj, "longitude")));

            return null;
        }

        /**
         * Fits the camera around every vertex with 150 pixels of padding, animated. The caller
         * passes at least one point, because LatLngBounds.Builder.build throws on an empty
         * builder.
         */
        private void zoomToBounds(ArrayList<LatLng> latLngArrayList) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < latLngArrayList.size(); i++) {
                builder.include(latLngArrayList.get(i));
            }
            LatLngBounds bounds = builder.build();
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, 150);
            map.animateCamera(update);
        }

        /**
         * The tapped polygon is not inspected; the dialog always shows the stored jurisdiction
         * record.
         */
        private void onPolygonClick(Polygon polygon) {
            showJurisdictionDialog(activity);
        }

        /**
         * Builds a dialog with no title and a transparent window background, so only the inflated
         * info-window layout is visible; it wraps its content and closes on back or on a touch
         * outside it.
         */
        private void showJurisdictionDialog(Context context) {
            Dialog jurisdictionDialog = new Dialog(context);
            jurisdictionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Objects.requireNonNull(jurisdictionDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            jurisdictionDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            jurisdictionDialog.setCancelable(true);
            jurisdictionDialog.setCanceledOnTouchOutside(true);

            try {
                // The content width follows infoWindowWidth, and the white background stands in
                // for the transparent window behind it.
                View view = activity.getLayoutInflater().inflate(R.layout.info_window_layout, null);
                view.setLayoutParams(new LinearLayout.LayoutParams(infoWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setBackgroundColor(activity.getResources().getColor(R.color.white));

                TextView headingTV = view.findViewById(R.id.locationTitleTV);
                TextView locationDescriptionTV = view.findViewById(R.id.locationDescriptionTV);
                TextView locationPINTV = view.findViewById(R.id.locationPINTV);
                TextView phoneNoTV = view.findViewById(R.id.phoneNoTV);
                ImageView locatorIV = view.findViewById(R.id.locatorIV);
                locatorIV.setImageResource(R.drawable.ic_jurisdiction);

                // With no stored record, the layout's default texts remain.
                JSONObject object = jurisdiction;
                if (object != null) {
                    headingTV.setText(Utils.getString(object, "name"));
                    locationDescriptionTV.setText(Utils.getString(object, "address"));

                    // The PIN and phone rows are hidden when the value is empty; otherwise they
                    // show a localized label, then ": ", then the value.
                    if (TextUtils.isEmpty(Utils.getString(object, "pincode")))
                        locationPINTV.setVisibility(View.GONE);
                    else
                        locationPINTV.setText(String.format("%s: %s", activity.getResources().getString(R.string.pinCode), Utils.getString(object, "pincode")));

                    if (TextUtils.isEmpty(Utils.getString(object, "contactNo")))
                        phoneNoTV.setVisibility(View.GONE);
                    else
                        phoneNoTV.setText(String.format("%s: %s", activity.getResources().getString(R.string.phone_no), Utils.getString(object, "contactNo")));
                }

                jurisdictionDialog.setContentView(view);
                jurisdictionDialog.show();
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }

    /**
     * Applies the saved locale on every call, then reuses the view built on the first call, so the
     * map fragment and search box are not rebuilt when the view is requested again.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale index stored in APIDao selects a tag from the lang_locale array.
        String[] arrlangVal = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, arrlangVal[APIDao.getInstance(activity).getLocaleIndex()]);
        if (rootView != null) {
            return rootView;
        }
        activity.enableSearch(false);
        rootView = inflater.inflate(R.layout.fragment_meeseva_locator, container, false);
        LinearLayout searchLinearLayout = rootView.findViewById(R.id.searchJurisLL);
        searchView = rootView.findViewById(R.id.autoCompleteView);

        searchLinearLayout.setVisibility(View.VISIBLE);
        // Search list cached by an earlier code 11 response; an empty string means it still has to
        // be fetched.
        String jurisdictionListData = apiDao.getString("SearchListJurisdiction", "");
        try {
            // Arguments are read before fetchSearchList so that its Service header carries
            // serviceType; serviceType is set only for the police station jurisdiction service id.
            if (getArguments() != null) {
                serviceTitle = getArguments().getString("serviceTitle");
                int serviceID = getArguments().getInt("serviceID");
                if (serviceID == Constants.MEESEVA_POLICE_STATION_JURISDICTION) {
                    serviceType = "POLICESTATIONS";
                }
            }

            if (TextUtils.isEmpty(jurisdictionListData)) {
                fetchSearchList();
            } else {
                JSONArray resBody = Utils.getJsonArray(jurisdictionListData);
                showSearchResults(resBody);
            }
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);
            // onMapReady runs asynchronously once the map is available, so map stays null until
            // then and refreshMap returns early before that point.
            mapFragment.getMapAsync(this::onMapReady);
        } catch (Exception ignored) {
        }
        return rootView;
    }

    /**
     * Shared by all requests: shows the error text and clears the lookup guard so a later
     * fetchJurisdiction can run.
     */
    @Override
    public void onError(String response, int requestCode) {
        activity.showToast(activity, response);
        requestInProgress = false;
    }

    /**
     * Both lookup kinds, by point and by id, answer with request code 10, and the search list
     * answers with 11. A resCode of "000" marks success, and record arrays are read from the key
     * juridctions.
     */
    @Override
    public void onFinish(Object response, int requestCode) {
        try {
            // Cleared for every request code before parsing, so a finished lookup lets the next
            // one start.
            requestInProgress = false;
            JSONObject jsonObjResponse;

            if (requestCode == 10) {
                if (response == null) return;

                TraceUtils.logE("Meeseva Lccator", "meeseva list: " + response.toString());

                jsonObjResponse = new JSONObject(response.toString());
                if ("000".equalsIgnoreCase(jsonObjResponse.optString("resCode"))) {
                    JSONArray response1 = jsonObjResponse.optJSONArray("juridctions");
                    if (response1 != null && response1.length() > 0) {
                        // Only the first record is used; it is kept for the dialog even when it
                        // has no coordinates.
                        jurisdiction = response1.getJSONObject(0);

                        if (jurisdiction != null && jurisdiction.has("coordinates")) {
                            // coordinates holds a JSON array encoded as a string, so it is read
                            // with optString and parsed again.
                            polygonCoordinates = Utils.getJsonArray(jurisdiction.optString("coordinates"));
                            refreshMap();
                            return;
                        }
                    }
                }

                // Any other outcome drops the old outline, redraws the map with only the position
                // marker, and then falls through to show the server's resDesc message.
                polygonCoordinates = null;
                refreshMap();
            } else if (requestCode == 11) {
                if (response == null) return;

                TraceUtils.logE("Meeseva Lccator Search", "meeseva list: " + response.toString());

                jsonObjResponse = new JSONObject(response.toString());
                if ("000".equalsIgnoreCase(jsonObjResponse.optString("resCode"))) {
                    JSONArray response1 = jsonObjResponse.optJSONArray("juridctions");
                    if (response1 != null && response1.length() > 0) {
                        // A non-empty list is cached so that later opens of this screen skip the
                        // fetch in onCreateView, and is then given to the search box; an empty or
                        // failed answer falls through to the resDesc message.
                        apiDao.storeString("SearchListJurisdiction", response1.toString());
                        showSearchResults(response1);
                        return;
                    }
                }
            } else {
                // Any other request code is ignored without a message.
                return;
            }

            activity.showResDescMsg(jsonObjResponse, "resDesc");
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts a point lookup with Action 6. It returns at once while an earlier point lookup is
     * pending, and it sets the flag before sending, so repeated taps of the my-location button
     * send only one request.
     */
    private void fetchJurisdiction(LatLng clickLatLng) {
        if (requestInProgress) return;
        requestInProgress = true;
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask requestJson = new HTTPPostTask(activity, this);
        requestJson.setSignatureEnable(true);

        Item ct = APIConstants.getReqHeaders(activity);
        ct.setAttribute("Service", serviceType);
        ct.setAttribute("Action", "6");
        ct.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        requestJson.setHeaders(ct);
        TraceUtils.logE("PrepaidRecharge", "Request Headers: " + ct);
        requestJson.setContentType("application/json");

        JSONObject jsonobf = new JSONObject();
        try {
            // tid is the current time in milliseconds, as a string.
            jsonobf.put("tid", "" + System.currentTimeMillis());
            jsonobf.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonobf.put("channel", "ANDROID");
            // The point's coordinates are sent as numbers, together with a fixed radius of 10000.
            jsonobf.put("latitude", clickLatLng.latitude);
            jsonobf.put("longitude", clickLatLng.longitude);
            jsonobf.put("radius", 10000);
        } catch (Exception ignored) {
        }

        String requestBody = jsonobf.toString();
        // Request code 10 routes the answer to the outline branch of onFinish.
        requestJson.userRequest(activity.getString(R.string.please_wait), 10, url, requestBody);
    }

    /**
     * Looks up a jurisdiction by the id of a picked search entry, with Action 5. It reuses request
     * code 10, so its answer replaces the outline just as a point lookup does, and it neither
     * checks nor sets requestInProgress.
     */
    private void fetchJurisdictionDetails(String id) {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask requestJson = new HTTPPostTask(activity, this);
        requestJson.setSignatureEnable(true);

        Item ct = APIConstants.getReqHeaders(activity);
        ct.setAttribute("Service", serviceType);
        ct.setAttribute("Action", "5");
        ct.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        requestJson.setHeaders(ct);
        requestJson.setContentType("application/json");

        JSONObject jsonobf = new JSONObject();
        try {
            jsonobf.put("tid", "" + System.currentTimeMillis());
            jsonobf.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonobf.put("channel", "ANDROID");
            jsonobf.put("id", id);
        } catch (Exception ignored) {
        }

        String requestBody = jsonobf.toString();
        requestJson.userRequest(activity.getString(R.string.please_wait), 10, url, requestBody);
    }

    /**
     * Requests the full searchable list with Action 4 and no progress dialog; the answer comes
     * back under request code 11.
     */
    private void fetchSearchList() {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask requestJson = new HTTPPostTask(activity, this);
        requestJson.setSignatureEnable(true);

        Item ct = APIConstants.getReqHeaders(activity);
        ct.setAttribute("Service", serviceType);
        ct.setAttribute("Action", "4");
        ct.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        requestJson.setHeaders(ct);
        requestJson.setContentType("application/json");
        requestJson.disableProgress();

        JSONObject jsonobf = new JSONObject();
        try {
            jsonobf.put("tid", "" + System.currentTimeMillis());
            jsonobf.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonobf.put("channel", "ANDROID");
        } catch (Exception ignored) {
        }

        String requestBody = jsonobf.toString();
        requestJson.userRequest(activity.getString(R.string.please_wait), 11, url, requestBody);
    }

    /**
     * Stores the map, wires the click handlers and sizes the info windows before asking for
     * location permission, so the permission result finds a ready map.
     */
    private void onMapReady(GoogleMap googleMap) {
        TraceUtils.logE("requestLocations", "requestLocations onMapReady");
        map = googleMap;
        map.setOnMapClickListener(PoliceJurisdictionLocator::onMapClick);
        map.setOnMyLocationButtonClickListener(this::onMyLocationButtonClick);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Integer division happens first: a 1080-pixel-wide screen gives 1080 / 4 = 270, times 3 =
        // 810 pixels.
        infoWindowWidth = (displaymetrics.widthPixels / 4) * 3;

        checkLocationPermission();

        Utils.isLocationServicesEnabled(activity, true);
        activity.hideNotificationMenuItem();
    }

    /**
     * Callback from PlaceSearchAdapter: puts the picked name in the box, looks the jurisdiction up
     * by its id and closes the suggestion list.
     */
    private void onSearchItemSelected(HashMap item, int position) {
        searchView.setText(String.format("%s", item.get("name")));
        fetchJurisdictionDetails((String) item.get("id"));
        searchView.dismissDropDown();
    }

    /**
     * Map taps do nothing; the listener has an empty body.
     */
    private static void onMapClick(LatLng point) {
    }

    private static void onInfoWindowClick(Marker marker) {
    }

    /**
     * Redraws the map at once, then starts a lookup for the last known fix. Returning false lets
     * the map carry out its default move to the user's location.
     */
    private boolean onMyLocationButtonClick() {
        TraceUtils.logE("setOnMyLocationButtonClickListener", "setOnMyLocationButtonClickListener");
        refreshMap();
        fetchJurisdiction(currentLatLng);

        return false;
    }

    /**
     * Every fix updates currentLatLng, but only the first sends a lookup, because locationCentered
     * is only ever set to true in this class.
     */
    private void onMyLocationChanged(Location location) {
        TraceUtils.logE("requestLocations onMyLocationChange", "onMyLocationChange: ");
        if (location != null) {
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (!locationCentered) {
                fetchJurisdiction(currentLatLng);
                locationCentered = true;
            }
        }
    }

    /**
     * Turns each record into a map of name and id, skipping entries that are not objects; missing
     * keys become empty strings through optString. Suggestions appear after two typed characters,
     * and a pick calls onSearchItemSelected. A null or empty array leaves the box without an
     * adapter.
     */
    private void showSearchResults(JSONArray response) {
        if (response != null && response.length() > 0) {
            ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();

            for (int a = 0; a < response.length(); a++) {
                JSONObject jsonObject = response.optJSONObject(a);
                if (jsonObject != null) {
                    HashMap<String, String> objectHashMap = new HashMap<>();
                    objectHashMap.put("name", jsonObject.optString("name"));
                    objectHashMap.put("id", jsonObject.optString("id"));

                    arrayList.add(objectHashMap);
                }
            }

            searchView.setThreshold(2);
            final PlaceSearchAdapter adapter = new PlaceSearchAdapter(activity, R.layout.item_search_spinner, arrayList, searchView, this::onSearchItemSelected);
            searchView.setAdapter(adapter);
        }
    }

    /**
     * Returns early while the map is not ready. Otherwise clear removes every marker and polygon,
     * and then the current-position marker and, when vertices are held, a fresh outline are added
     * back, so each call shows the latest state.
     */
    private void refreshMap() {
        try {
            activity.hideNotificationMenuItem();
            if (map == null) return;

            map.clear();
            if (currentLatLng != null) addMarker(currentLatLng);
            if (polygonCoordinates != null) new JurisdictionPolygonTask().execute();
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds the current-position marker using the ic_current_location bitmap when a context exists;
     * if that drawable cannot be loaded, no marker is added. The marker id maps to null in
     * markerData, which the info-window adapter reads as the my-location case.
     */
    private void addMarker(LatLng position) {
        try {
            Marker marker;
            MarkerOptions options = new MarkerOptions().title(Utils.getString(null, "name")).position(position);

            if (getContext() != null) {
                Drawable circleDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_current_location);
                if (circleDrawable != null) {
                    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) circleDrawable).getBitmap());
                    marker = map.addMarker(options);
                    marker.setIcon(markerIcon);
                    markerData.put(marker.getId(), null);
                }
            } else {
                marker = map.addMarker(options);
                markerData.put(marker.getId(), null);
            }

            // The listener and adapter are installed again on every refresh. Because getInfoWindow
            // returns null, the map keeps its default frame and places the result of
            // getInfoContents inside it.
            map.setOnInfoWindowClickListener(PoliceJurisdictionLocator::onInfoWindowClick);
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                private static void hideInfoWindow(Marker marker, View view) {
                    marker.hideInfoWindow();
                }

                @Override
                public View getInfoContents(Marker marker) {
                    try {
                        View view = activity.getLayoutInflater().inflate(R.layout.info_window_layout, null);
                        view.setLayoutParams(new LinearLayout.LayoutParams(infoWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

                        TextView headingTV = view.findViewById(R.id.locationTitleTV);
                        TextView locationDescriptionTV = view.findViewById(R.id.locationDescriptionTV);
                        TextView locationPINTV = view.findViewById(R.id.locationPINTV);
                        TextView phoneNoTV = view.findViewById(R.id.phoneNoTV);
                        ImageView closeIV = view.findViewById(R.id.closeIV);
                        ImageView locatorIV = view.findViewById(R.id.locatorIV);
                        locatorIV.setImageResource(R.drawable.ic_jurisdiction);
                        // The close icon hides this marker's info window; the icon itself is
                        // hidden in the my-location case.
                        closeIV.setOnClickListener(v -> hideInfoWindow(marker, v));

                        JSONObject object = markerData.get(marker.getId());
                        if (object == null) {
                            headingTV.setText(activity.getString(R.string.my_location));

                            locationDescriptionTV.setVisibility(View.GONE);
                            locationPINTV.setVisibility(View.GONE);
                            phoneNoTV.setVisibility(View.GONE);
                            closeIV.setVisibility(View.GONE);
                        } else {
                            headingTV.setText(Utils.getString(object, "name"));
                            locationDescriptionTV.setText(Utils.getString(object, "address"));

                            if (TextUtils.isEmpty(Utils.getString(object, "pincode")))
                                locationPINTV.setVisibility(View.GONE);
                            else
                                locationPINTV.setText(String.format("%s: %s", activity.getResources().getString(R.string.pinCode), Utils.getString(object, "pincode")));

                            if (TextUtils.isEmpty(Utils.getString(object, "contactNo")))
                                phoneNoTV.setVisibility(View.GONE);
                            else
                                phoneNoTV.setText(String.format("%s: %s", activity.getResources().getString(R.string.phone_no), Utils.getString(object, "contactNo")));
                        }

                        return view;
                    } catch (Exception e) {
                        // Any inflation or lookup failure yields an empty view instead of an
                        // exception.
                        return new View(activity);
                    }
                }

                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Turns on the my-location layer and its change listener. The lint check is suppressed because
     * this is called only after the permission result reports every permission granted.
     */
    @SuppressLint("MissingPermission")
    private void enableMyLocation() {
        activity.hideNotificationMenuItem();
        try {
            if (map != null) {
                map.setMyLocationEnabled(true);
                TraceUtils.logE("requestLocations ", "requestLocations: " + map);

                map.setOnMyLocationChangeListener(this::onMyLocationChanged);
            }
        } catch (Exception ignored) {
        }
    }

    public void checkLocationPermission() {
        // Request code 101 ties the answer to onRequestPermissionsResult.
        requestPermissions(Constants.LOCATION_PERMISSIONS, 101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull @NotNull String[] permissions,
                                           @NonNull @NotNull int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            // Location features start only when every requested permission is granted; otherwise
            // the camera moves to a fixed default point at zoom 6.3 and a toast says location
            // access is needed.
            if (requestCode == 101) {
                boolean permissionGranted = true;

                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = false;
                        break;
                    }
                }

                if (permissionGranted) {
                    enableMyLocation();
                } else {
                    activity.hideNotificationMenuItem();

                    if (map != null) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(17.393376, 78.467574), 6.3f));
                    }

                    activity.showToast(activity, activity.getString(R.string.required_location_permissions));
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // serviceTitle was read in onCreateView, which runs earlier in the fragment lifecycle, so
        // the title and the analytics screen name can use it here.
        listener.onFragmentInteraction(serviceTitle, activity.getString(R.string.police), false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
        activity.hideNotificationMenuItem();
        activity.restoreMenu();
    }

    /**
     * A host that is not both a TAppFolio and an OnFragmentInteractionListener throws
     * ClassCastException here.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    /**
     * Sends the title to the host again each time the fragment becomes visible, since showing a
     * hidden fragment does not run onActivityCreated again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            listener.onFragmentInteraction(serviceTitle, activity.getString(R.string.police), false);
        }
    }

}

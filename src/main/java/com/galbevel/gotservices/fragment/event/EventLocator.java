/*
 * Shows a map of the places where a chosen event is held, with an event picker above it.
 * onCreateView builds the view once, wires the spinner and its overlay, asks for the map
 * asynchronously and asks the host activity for the event list. A response with code 510 fills the
 * spinner with a placeholder followed by event names. Picking an event clears the map, posts a
 * request with code 2, and that response's locations are drawn by refreshMarkers. The fields map
 * (null until onMapReady), markers, markerData (keyed by marker id) and localeIndex (0 for the
 * plain fields, 1 for the te_ fields) are shared by these steps.
 */
package com.galbevel.gotservices.fragment.event;

import android.content.Context;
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
import android.widget.Spinner;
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
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLocator extends Parent implements LocationListener, AdapterView.OnItemSelectedListener, SpinnerCallback {

    /**
     * Host activity, cast from the context in onAttach; it receives the title pair whenever this
     * fragment becomes visible.
     */
    private OnFragmentInteractionListener listener;
    private GoogleMap map;
    /**
     * Pixel width given to info window contents, three quarters of the screen width, set in
     * onMapReady.
     */
    private int infoWindowWidth;
    /**
     * Spinner index to select once the event list arrives, read from the arguments; it stays 0
     * when there are no arguments.
     */
    private int selectedPosition;

    /**
     * Markers for event locations only, used to fit the camera; cleared on each refresh.
     */
    private final List<Marker> markers = new ArrayList<>();
    /**
     * Location JSON per marker id, read back by the info window adapter; a missing entry makes the
     * window show the "my location" text.
     */
    private final HashMap<String, JSONObject> markerData = new HashMap<>();

    private View rootView;
    private TAppFolio folio;
    private String deptTitle, serviceTitle;
    private Spinner eventSpinner;
    private SpinnerCallback spinnerCallback;
    private JSONArray eventDetails, locations;
    private JSONObject selectedEvent;
    /**
     * 0 when the stored locale index is 0, otherwise 1; selects name and description fields versus
     * their te_ variants.
     */
    private int localeIndex;


    public EventLocator() {
        // Required no-argument public constructor
    }

    /**
     * Adds one marker. A null jsonObject means the user's own position: it gets a custom icon and
     * is kept out of markers and markerData. Any other object is tracked so it joins the camera
     * bounds and feeds the info window.
     */
    private void addMarker(final LatLng latLonPoint, JSONObject jsonObject) {

        try {
            MarkerOptions options = new MarkerOptions().title(jsonObject == null ? folio.getString(R.string.my_location) : Utils.getString(jsonObject, "name")).position(latLonPoint);

            if (jsonObject == null) {
                Drawable drawable = ContextCompat.getDrawable(folio, R.drawable.ic_current_location);
                if (drawable != null) {
                    // The cast assumes the drawable resource is a bitmap; any exception here is
                    // caught below and only logged.
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(((BitmapDrawable) drawable).getBitmap());
                    map.addMarker(options).setIcon(icon);
                }
            } else {
                Marker marker = map.addMarker(options);
                markers.add(marker);
                markerData.put(marker.getId(), jsonObject);
            }

            // The click listener and adapter are set again for every marker, each time replacing
            // the earlier ones with equivalent ones.
            map.setOnInfoWindowClickListener(EventLocator::onInfoWindowClick);
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                // Use default InfoWindow frame
                @Override
                public View getInfoWindow(Marker args) {
                    // Returning null keeps the map's default window frame and asks getInfoContents
                    // for the body.
                    return null;
                }

                // Defines the contents of the InfoWindow
                @Override
                public View getInfoContents(Marker marker) {
                    // Getting view from the layout file info_window_event
                    View v = folio.getLayoutInflater().inflate(R.layout.info_window_event, null);

                    // Width is fixed so long descriptions wrap instead of widening the window;
                    // infoWindowWidth is 0 if onMapReady could not read the display metrics.
                    v.setLayoutParams(new LinearLayout.LayoutParams(infoWindowWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                    TextView titleTV = v.findViewById(R.id.locationTitleTV);
                    TextView descriptionTV = v.findViewById(R.id.locationDescriptionTV);
                    JSONObject data = markerData.get(marker.getId());
                    if (data == null) {
                        titleTV.setText(folio.getResources().getString(R.string.my_location));
                    } else {
                        StringBuilder builder = new StringBuilder();
                        // Locale 0 reads name, description, address and landmark; any other locale
                        // reads the te_ fields, while pin is shared by both.
                        if (localeIndex == 0) {
                            titleTV.setText(String.format("%s: %s", folio.getResources().getString(R.string.name), Utils.getString(data, "name")));
                            builder.append(String.format("%s: %s", folio.getResources().getString(R.string.description), Utils.getString(data, "description")));
                            builder.append(String.format("\n%s: %s", folio.getResources().getString(R.string.address), Utils.getString(data, "address")));
                            builder.append(String.format("\n%s: %s", folio.getResources().getString(R.string.landmark), Utils.getString(data, "landmark")));
                        } else {
                            titleTV.setText(String.format("%s: %s", folio.getResources().getString(R.string.name), Utils.getString(data, "te_name")));
                            builder.append(String.format("%s: %s", folio.getResources().getString(R.string.description), Utils.getString(data, "te_description")));
                            builder.append(String.format("\n%s: %s", folio.getResources().getString(R.string.address), Utils.getString(data, "te_address")));
                            builder.append(String.format("\n%s: %s", folio.getResources().getString(R.string.landmark), Utils.getString(data, "te_landmark")));
                        }
                        builder.append(String.format("\n%s: %s", folio.getResources().getString(R.string.pinCode), Utils.getString(data, "pin")));
                        descriptionTV.setText(builder);
                    }

                    // Returning the view containing InfoWindow contents
                    return v;

                }
            });

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Returns null when the object is null or either coordinate string is empty, so refreshMarkers
     * skips that location. A non-numeric value makes parseDouble throw, which refreshMarkers
     * catches, leaving the locations after it undrawn.
     */
    private LatLng toLatLng(JSONObject jsonObject) {
        if (jsonObject == null || TextUtils.isEmpty(Utils.getString(jsonObject, "latitude")) || TextUtils.isEmpty(Utils.getString(jsonObject, "langitude")))
            return null;

        return new LatLng(Double.parseDouble(Utils.getString(jsonObject, "latitude")), Double.parseDouble(Utils.getString(jsonObject, "langitude")));
    }

    private static void onInfoWindowClick(Marker marker) {

    }

/*-------------------------- Lifecycle Callbacks -----------------------------*/

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host must be a TAppFolio that also implements OnFragmentInteractionListener, or
        // these casts throw ClassCastException.
        folio = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedPosition = getArguments().getInt("selectedPosition");
        }
    }

    /**
     * Runs after onCreateView, so deptTitle and serviceTitle already hold the argument values when
     * sent to the host.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(folio).analyticScreen(folio, serviceTitle);
        folio.hideNotificationMenuItem();
        folio.enableSearch(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The locale is applied on every call, before the cached view is returned.
        String[] list = folio.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(folio, list[APIDao.getInstance(folio).getLocaleIndex()]);

        /*-----------------Inflate the layout for this fragment--------------*/
        if (rootView != null) {
            // Reusing the first view keeps the spinner, map and markers across view recreation and
            // skips another event list request.
            return rootView;
        }
        spinnerCallback = this;
        rootView = inflater.inflate(R.layout.frag_event_locator, container, false);
        try {

            localeIndex = APIDao.getInstance(folio).getLocaleIndex() == 0 ? 0 : 1;

            setHasOptionsMenu(true);
            /*-------------Setting the Toolbar Title------------*/
            if (getArguments() != null) {
                deptTitle = getArguments().getString("deptTitle");
                serviceTitle = getArguments().getString("serviceTitle");
            }

            eventSpinner = rootView.findViewById(R.id.eventsSpinner);
            eventSpinner.setOnItemSelectedListener(EventLocator.this);
            rootView.findViewById(R.id.eventsSpinnerTrans).setOnClickListener(searchClickListener);
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);
            // The map arrives later through onMapReady; until then map is null and refreshMarkers
            // draws nothing.
            mapFragment.getMapAsync(this::onMapReady);

            // The event list comes back through onFinish, handled there under code 510.
            folio.getEventList(1, this);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return rootView;
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // Position 0 is the placeholder entry, so it never starts a request; positions from 1
            // map to eventDetails[position - 1], e.g. spinner index 3 loads eventDetails[2].
            if (position > 0 && eventDetails != null) {
                // Clearing locations before refreshing removes the previous event's markers while
                // the new request is pending.
                locations = null;
                refreshMarkers();
                selectedEvent = eventDetails.getJSONObject(position - 1);
                getEventLocationsList(Utils.getString(selectedEvent,"eventid"));
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onLocationChanged(Location arg0) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

/*-------------------------- Maps Callback -----------------------------*/

    private void onMapReady(GoogleMap googleMap) {
        // Keeps the map for later refreshes.
        map = googleMap;

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            folio.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Divides before multiplying, e.g. a 1081 px wide screen gives 1081 / 4 = 270, then
            // 810.
            infoWindowWidth = (metrics.widthPixels / 4) * 3;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        Utils.isLocationServicesEnabled(folio, true);
        folio.hideNotificationMenuItem();

    }

/*-------------------------- Customise Functions ---------------------------*/

    private void refreshMarkers() {

        try {
            folio.hideNotificationMenuItem();
            // Returns before touching markers while the map is not ready yet.
            if (map == null) return;
            // Clearing the map removes every marker, including any own-position marker, before the
            // current locations are drawn again.
            map.clear();
            markers.clear();

            if (locations != null) {
                for (int i = 0; i < locations.length(); i++) {
                    JSONObject location = locations.getJSONObject(i);
                    LatLng latLng = toLatLng(location);
                    if (latLng != null)
                        addMarker(latLng, location);
                }

                // Bounds are built only when at least one location had coordinates, because an
                // empty LatLngBounds.Builder throws on build.
                if (markers != null && !markers.isEmpty()) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (Marker marker : markers) {
                        builder.include(marker.getPosition());
                    }
                    LatLngBounds bounds = builder.build();
                    // Fits all event markers in view with 150 px of padding around them.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 150);
                    map.animateCamera(cameraUpdate);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }


    /*--------------------------------------------Initiates the request------------------------------------------*/

    public void getEventLocationsList(String eventId) {
        String domain = Utils.getPropertyValue(folio, "domain");
        HTTPPostTask task = new HTTPPostTask(folio, this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(folio);
        headers.setAttribute("Service", "EVENTS");
        headers.setAttribute("Action", "42");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        task.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            // Uses the current time in milliseconds, as a string, for tid.
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("eventid", eventId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String reqJson = jsonObject.toString();
        task.userRequest(folio.getString(R.string.please_wait), 2, domain, reqJson);
        folio.analyticEventWithBundle("Events", "Get Locations By Event ID", null);
    }

    @Override
    public void onFinish(final Object object, int whichCode) {
        try {
            switch (whichCode) {
                case 510:
                    if (object == null) return;
                    JSONObject jsonObject = new JSONObject(object.toString());
                    TraceUtils.logE("Events", "Events info in Categories: " + object.toString());
                    // Only a resCode of "000", compared ignoring case, fills the spinner;
                    // otherwise the spinner keeps its earlier items.
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        eventDetails = jsonObject.optJSONArray("eventDetails");
                        if (eventDetails != null && eventDetails.length() > 0) {
                            List<String> list = Utils.getStringListFromJson((localeIndex == 0) ? eventDetails : eventDetails, localeIndex == 0 ? "name" : "te_name");
                            // Inserting the placeholder at index 0 shifts every event by one,
                            // which is why onItemSelected subtracts 1.
                            list.add(0, folio.getString(R.string.events));
                            Utils.setSpinnerValues(folio, eventSpinner, list);
                            // Selecting a position above 0 fires onItemSelected and so loads that
                            // event's locations straight away.
                            if(selectedPosition != -1)
                                eventSpinner.setSelection(selectedPosition);
                        }
                    }

                    break;
                case 2:
                    if (object != null) {
                        JSONObject object1=  new JSONObject( object.toString());
                        TraceUtils.logE("Events","Events info for locations: " + object.toString());

                        if ("000".equalsIgnoreCase(object1.optString("resCode"))) {
                            // Any other resCode, or a missing or empty array, leaves locations
                            // null so the refresh below only clears the map.
                            locations = object1.optJSONArray("locationsdetial");

                            if (locations != null && locations.length() == 0)
                                locations = null;

                        }else {
                            locations = null;
                        }
                        refreshMarkers();

                    }
            }


        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onError(String error, int whichCode) {
        folio.showToast(folio, error);
    }

    /*--------------------------------------------------------------Initiates the search---------------------------------------------------------------*/

    private final View.OnClickListener searchClickListener = new View.OnClickListener() {
        // Tapping the overlay on top of the spinner opens a search over eventDetails by name or
        // te_name, with the placeholder text as its title; this fragment is passed as the
        // callback, so a chosen result returns through selectedPosition.
        public void onClick(View paramAnonymousView) {
            try {
                switch (paramAnonymousView.getId()) {
                    default:
                        return;
                    case R.id.eventsSpinnerTrans:
                        // Item 0 is the placeholder, so this is null only while the spinner has no
                        // items.
                        Object object = eventSpinner.getItemAtPosition(0);
                        if (object != null)
                            folio.launchSearch(object.toString(), eventDetails, spinnerCallback, eventSpinner, localeIndex == 0 ? "name" : "te_name");
                        break;
                }
            } catch (Exception localException) {
                TraceUtils.logException(localException);
            }
        }
    };

    @Override
    public void selectedPosition(Integer pos, Spinner spinner) {
        // Setting the spinner position fires onItemSelected, which loads that event's locations.
        spinner.setSelection(pos);
    }

    /**
     * The value set here is overwritten whenever the user picks an event in the spinner.
     */
    public void setSelectedEvent(JSONObject selectedEvent) {
        this.selectedEvent = selectedEvent;
    }
}

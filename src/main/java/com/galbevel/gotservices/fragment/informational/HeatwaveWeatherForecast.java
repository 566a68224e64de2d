/*
 * Shows a heatwave forecast for the device's current location or for a searched place. When the
 * map is ready, the fragment asks for location permission; once it is granted, the map's
 * my-location listener takes the first fix and posts a forecast request. The reply arrives in
 * onFinish with request code 10, which either fills the forecast card or shows the no-data
 * message. A search geocodes the typed text and requests a forecast for that point, and closing
 * the search requests again for the last device fix. The view fields are bound in onCreateView,
 * and lastLatLng and locationRequested are shared by the location callback and the search
 * handlers.
 */
package com.galbevel.gotservices.fragment.informational;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.HeatwaveWeatherForecastAdapter;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class HeatwaveWeatherForecast extends Parent implements AdapterView.OnItemSelectedListener {

    /**
     * Set only in handleMapReady; until then enableMyLocation skips the map calls.
     */
    private GoogleMap googleMap;

    /**
     * Refreshed on every non-null fix, even after the first request; searchClosed reuses it, and
     * searched places never overwrite it.
     */
    private LatLng lastLatLng;
    private CardView forecastCard;
    private TextView highText;
    private TextView lowText;
    private TextView statusText;
    private TextView currentDateText;
    private RecyclerView forecastRecycler;
    private TAppFolio activity;
    private String serviceTitle;
    private String deptTitle;
    /**
     * Cached so that a later onCreateView returns the same tree without inflating, binding or
     * requesting the map again.
     */
    private View rootView;
    /**
     * Cast from the host context in onAttach, so a host that does not implement the interface
     * fails there with ClassCastException.
     */
    private OnFragmentInteractionListener fragmentListener;
    private TextView heatwaveCategoryText;
    private TextView heatwaveIndexText;
    private TextView noDataText;
    private HorizontalScrollView heatScrollView;

    /**
     * Enabling my-location waits for the permission result, because checkLocationPermission only
     * starts the request and the reply arrives in onRequestPermissionsResult.
     */
    private void handleMapReady(GoogleMap googleMap){
        TraceUtils.logE("requestLocations", "requestLocations onMapReady");
        this.googleMap = googleMap;
        checkLocationPermission();
        Utils.isLocationServicesEnabled(activity, true);
    }

    private void handleLocationChange(Location location) {
        TraceUtils.logE("requestLocations onMyLocationChange", "onMyLocationChange: ");
        if (location != null) {
            lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Only the first location fix triggers a forecast request
            if (!locationRequested) {
                requestForecast(lastLatLng);
                // The flag is set after the request, so later fixes only update lastLatLng;
                // nothing shown resets it, so a fresh device-location forecast comes only through
                // searchClosed.
                locationRequested = true;
            }
        }
    }

    /**
     * With a JSON object it binds the current-day fields and the forecast list; with null it hides
     * both the card and the no-data view, and callers then set the message they want visible.
     */
    private void showForecast(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                activity.hideNotificationMenuItem();
                forecastCard.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                // Joins the two response fields as "date, day"; any field read through
                // Utils.getString is shown exactly as that helper returns it.
                currentDateText.setText(String.format("%s, %s", Utils.getString(jsonObject, "currentDate"), Utils.getString(jsonObject, "currentDay")));
                highText.setText(Utils.getString(jsonObject, "currentHigh"));
                lowText.setText(Utils.getString(jsonObject, "currentLow"));
                statusText.setText(Utils.getString(jsonObject, "currentText"));
                heatwaveIndexText.setText(Utils.getString(jsonObject, "currentIndex"));
                heatwaveCategoryText.setText(Utils.getString(jsonObject, "currentCategory"));
                heatScrollView.setVisibility(View.VISIBLE);
                // optJSONArray yields null when "forecast" is absent or not an array, and the
                // adapter receives that value as it is.
                forecastRecycler.setAdapter(new HeatwaveWeatherForecastAdapter(jsonObject.optJSONArray("forecast")));
            } else {
                noDataText.setText(activity.getString(R.string.search_any_location_to_get_forecast));
                noDataText.setVisibility(View.GONE);
                forecastCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        // This sits outside the try, so the keyboard is hidden even when binding throws.
        activity.hideOnlySoftKeyboard();
    }

    /**
     * The lint suppression relies on this being called only from the granted branch of
     * onRequestPermissionsResult.
     */
    @SuppressLint("MissingPermission")
    private void enableMyLocation() {
        activity.hideNotificationMenuItem();
        try {
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(true);
                TraceUtils.logE("requestLocations ", "requestLocations: " + googleMap);
                // Each new fix is routed to handleLocationChange, and setting the listener
                // replaces any earlier one on this map.
                googleMap.setOnMyLocationChangeListener(this::handleLocationChange);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Builds a signed JSON POST to the configured domain; the reply comes back through onFinish or
     * onError with request code 10.
     */
    private void requestForecast(LatLng location) {
        try {
            String domainURL = Utils.getPropertyValue(activity, "domain");
            HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
            httpPostTask.setSignatureEnable(true);
            Item header = APIConstants.getReqHeaders(activity);
            header.setAttribute("Service", "heatwave");
            header.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
            httpPostTask.setHeaders(header);
            TraceUtils.logE("Heatwave weather forecast", "Request Headers: " + header);
            httpPostTask.setContentType("application/json");

            JSONObject requestData = new JSONObject();
            try {
                // The transaction id is the current epoch milliseconds written as a decimal
                // string.
                requestData.put("tid", System.currentTimeMillis() + "");
                requestData.put("mobileNo", apiDao.getString("userMobileNumber", ""));
                requestData.put("channel", "ANDROID");
                if (location != null) {
                    // The Action header and the coordinates are added only for a non-null
                    // location; otherwise the body carries just tid, mobileNo and channel.
                    header.setAttribute("Action", 1);
                    requestData.put("latitude", location.latitude);
                    requestData.put("longitude", location.longitude);
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
            String requestBody = requestData.toString();
            // 10 is the request code that onFinish checks before parsing.
            httpPostTask.userRequest(activity.getString(R.string.please_wait), 10, domainURL, requestBody);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Guards handleLocationChange so that only the first fix starts a request.
     */
    private boolean locationRequested = false;

    public void checkLocationPermission() {
        // 101 is the code that onRequestPermissionsResult matches.
        requestPermissions(Constants.LOCATION_PERMISSIONS, 101);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports the titles to the host when the activity is created; onHiddenChanged repeats
        // this each time the fragment is shown again.
        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
        activity.hideNotificationMenuItem();
        activity.enableSearch(true);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The locale is applied on every call, including calls that return the cached rootView.
        final String[] languageValues = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, languageValues[APIDao.getInstance(activity).getLocaleIndex()]);
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_heatwave_weather_forecast, container, false);
        try {

            // Without arguments, both titles stay null and are passed to onFragmentInteraction as
            // null.
            if (getArguments() != null) {
                serviceTitle = getArguments().getString("serviceTitle");
                TextView titleTV = (TextView) rootView.findViewById(R.id.titleTV);
                titleTV.setText(serviceTitle);
                deptTitle = getArguments().getString("deptTitle");
            }
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.mapFragment);
            mapFragment.getMapAsync(this::handleMapReady);
            activity.hideNotificationMenuItem();
            currentDateText = rootView.findViewById(R.id.currentDateTV);
            highText = rootView.findViewById(R.id.highValue);
            lowText = rootView.findViewById(R.id.lowValue);
            statusText = rootView.findViewById(R.id.statusValue);
            heatwaveIndexText = rootView.findViewById(R.id.heatwaveIndexValue);
            heatwaveCategoryText = rootView.findViewById(R.id.heatwaveCategoryValue);
            forecastRecycler = rootView.findViewById(R.id.heatwaveInfoRecyclerView);
            heatScrollView = rootView.findViewById(R.id.hs_heat);
            forecastCard = rootView.findViewById(R.id.heatWaveCardView);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            forecastRecycler.setLayoutManager(linearLayoutManager);
            noDataText = rootView.findViewById(R.id.noDataTV);
            NestedScrollView scrollView = rootView.findViewById(R.id.mainScrollView);
            scrollView.setNestedScrollingEnabled(false);
            forecastRecycler.setNestedScrollingEnabled(false);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return rootView;
    }

    @Override
    public void onError(String message, int requestCode) {
        noDataText.setText(activity.getString(R.string.search_any_location_to_get_forecast));
        noDataText.setVisibility(View.VISIBLE);
        forecastCard.setVisibility(View.GONE);
    }

    @Override
    public void onFinish(Object s, int requestCode) {
        // Replies with another request code, or a null reply, are ignored.
        if (requestCode == 10 && s != null) {
            try {
                TraceUtils.logE("Heatwave weather forecast", "Heatwave weather forecast: "+ s.toString());
                JSONObject jsonObject = new JSONObject(s.toString());
                // Success needs resCode "000", compared ignoring case, and a "forecast" key; a
                // reply like {"resCode":"000"} with no forecast takes the else branch.
                if ("000".equalsIgnoreCase(jsonObject.optString("resCode")) && jsonObject.has("forecast")) {
                    showForecast(jsonObject);
                } else {
                    // Clears the card first, then sets resDesc as the message and makes it visible
                    // again, since showForecast(null) hides it.
                    showForecast(null);
                    String errorMessage = Utils.getString(jsonObject, "resDesc");
                    noDataText.setText(errorMessage);
                    noDataText.setVisibility(View.VISIBLE);
                    forecastCard.setVisibility(View.GONE);
                }
                activity.hideOnlySoftKeyboard();
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        //Not required
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //Not required
    }

    /**
     * Access counts as granted only if no entry in grantResults is denied; an empty array leaves
     * isGranted true and enables location.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull @NotNull String[] permissions, @NonNull @NotNull int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode == 101) {
                boolean isGranted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false;
                        break;
                    }
                }
                if (isGranted) {
                    enableMyLocation();
                } else {
                    // On denial the card is left as it is, and the search prompt plus a toast
                    // point the user to searching instead.
                    activity.hideNotificationMenuItem();
                    noDataText.setText(activity.getString(R.string.search_any_location_to_get_forecast));
                    noDataText.setVisibility(View.VISIBLE);
                    activity.showToast(activity, activity.getString(R.string.required_location_permissions));
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void searchClosed() {
        LatLng location = lastLatLng;
        showForecast(null);
        if (location != null) {
            requestForecast(lastLatLng);
        } else {
            noDataText.setText(activity.getString(R.string.search_any_location_to_get_forecast));
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void searchContent(String constraint) {
        showForecast(null);
        LatLng location = Utils.getLocationFromAddress(activity, constraint);
        TraceUtils.logE("Search", "Heatwave weather forecast: locationFromAddress: "+ location);
        if (location != null) {
            requestForecast(location);
        } else {
            // An address that cannot be geocoded gets a message that differs from the plain search
            // prompt.
            noDataText.setText(activity.getString(R.string.no_details_found_try_other_location));
            noDataText.setVisibility(View.VISIBLE);
        }
        activity.hideOnlySoftKeyboard();
    }
}

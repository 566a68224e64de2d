/*
 * Shows service locations of one kind, chosen by the "serviceID" argument, as markers on a Google
 * map around a chosen point. onCreateView reads the arguments and waits for the map; onMapReady
 * asks for location permission, and once it is granted the first location fix sends a signed POST
 * for nearby locations. onFinish stores the returned array and refreshMarkers redraws the map from
 * it, lastLocation and pendingLocation. Map taps, searches and closing the search start new
 * requests, and requestInProgress lets only one run at a time.
 */
package com.galbevel.gotservices.fragment.informational;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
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
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class MeeSevaLocator extends Parent implements LocationListener {

  /**
   * Set in onAttach, so every method that uses it depends on the fragment being attached first.
   */
  private TAppFolio activity;
  private Parent.OnFragmentInteractionListener interactionListener;

  private String serviceTitle;
  /**
   * Taken from the "serviceID" argument; it picks the request's service name, the response array
   * key and the info window icon.
   */
  private Integer serviceId;
  private String serviceName;

  /**
   * Latest fix from the map's my-location layer; it is the marker origin when no point has been
   * tapped.
   */
  private LatLng lastLocation;
  /**
   * Point last tapped on the map; it takes priority over lastLocation as the origin marker.
   */
  private LatLng pendingLocation;
  /**
   * Holds only result markers, not the origin marker, so the camera fit in refreshMarkers frames
   * the results alone.
   */
  private final List<Marker> markers = new ArrayList<>();
  /**
   * Maps a marker id to the JSON row shown in its info window; the origin marker maps to null,
   * which the adapter renders as "my location".
   */
  private final HashMap<String, JSONObject> markerData = new HashMap<>();

  private GoogleMap map;
  private View rootView;
  private JSONArray locations;
  /**
   * Info window width in pixels, computed in onMapReady from the screen width.
   */
  private int infoWindowWidth;

  /**
   * Makes only the first location fix send a request; later fixes just update lastLocation.
   */
  private boolean locationRequested = false;

  /**
   * Set when a request is sent and cleared in onError and onFinish; while it is true,
   * requestServices ignores further calls.
   */
  private boolean requestInProgress;

  /**
   * Returns null unless both "latitude" and "longitude" are non-empty; a non-numeric value makes
   * parseDouble throw, and refreshMarkers catches that.
   */
  private LatLng parseLatLng(JSONObject jsonObject) {

    LatLng res = null;

    if (jsonObject != null
        && !TextUtils.isEmpty(Utils.getString(jsonObject, "latitude"))
        && !TextUtils.isEmpty(Utils.getString(jsonObject, "longitude"))) {
      res = new LatLng(
          Double.parseDouble(Utils.getString(jsonObject, "latitude")),
          Double.parseDouble(Utils.getString(jsonObject, "longitude")));
    }

    return res;
  }

  private void requestServices(LatLng latLng) {

    // A second call while one is in flight is dropped, not queued, so a search or tap made during
    // a request has no effect.
    if (requestInProgress) {
      return;
    }
    requestInProgress = true;

    String reqURL = Utils.getPropertyValue(activity, "domain");

    HTTPPostTask post = new HTTPPostTask(activity, this);
    post.setSignatureEnable(true);

    Item headers = APIConstants.getReqHeaders(activity);
    headers.setAttribute("Service", serviceName);
    // The same action code 10 is passed to userRequest below, and onFinish ignores responses with
    // any other action.
    headers.setAttribute("Action", "3");
    headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
    post.setHeaders(headers);

    TraceUtils.logE("PrepaidRecharge", "Request Headers: " + headers);

    post.setContentType("application/json");

    JSONObject obj = new JSONObject();
    // A failure while building the body, such as a null latLng, is only logged, and the request
    // still goes out with whatever fields were added.
    try {
      obj.put("tid", "" + System.currentTimeMillis());
      obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
      obj.put("channel", "ANDROID");
      obj.put("latitude", latLng.latitude);
      obj.put("longitude", latLng.longitude);
      obj.put("radius", 10000);
    } catch (Exception e) {
      TraceUtils.logException(e);
    }

    String params = obj.toString();
    post.userRequest(activity.getString(R.string.please_wait), 10, reqURL, params);
  }

  private static void onInfoWindowClicked(Marker marker) {
  }

  private void onMapClicked(LatLng latLng) {

    if (latLng != null) {
      // The tapped point is stored before redrawing, so the origin marker moves at once while the
      // old results stay until the response arrives.
      pendingLocation = latLng;
      refreshMarkers();
      requestServices(pendingLocation);
    }
  }

  private void onMapReady(GoogleMap map) {
    TraceUtils.logE("requestLocations", "requestLocations onMapReady");
    this.map = map;
    this.map.setOnMapClickListener(latLng -> onMapClicked(latLng));
    DisplayMetrics displayMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    // Divides before multiplying, so a 1080 px wide screen gives 270 × 3 = 810 px.
    infoWindowWidth = (displayMetrics.widthPixels / 4) * 3;

    // The result arrives in onRequestPermissionsResult under request code 1017, which turns on the
    // my-location layer.
    checkLocationPermission();

    Utils.isLocationServicesEnabled(activity, true);

    activity.hideNotificationMenuItem();
  }

  private void onMyLocationChanged(Location location) {

    TraceUtils.logE("requestLocations onMyLocationChange", "onMyLocationChange: ");

    if (location != null) {
      lastLocation = new LatLng(location.getLatitude(), location.getLongitude());

      // The flag is set after the call, so if requestServices returns early because a request is
      // running, no later fix will retry.
      if (!locationRequested) {
        requestServices(lastLocation);
        locationRequested = true;
      }
    }
  }

  private void refreshMarkers() {
    try {

      activity.hideNotificationMenuItem();
      if (map == null) {
        return;
      }

      // Clears every marker, then rebuilds the origin marker and one marker for each location that
      // has parseable coordinates.
      map.clear();
      markers.clear();

      LatLng origin = pendingLocation;
      if (origin == null) {
        origin = lastLocation;
      }

      if (origin != null) {
        addMarker(origin, null);
      }

      if (locations != null) {
        for (int i = 0; i < locations.length(); i++) {
          JSONObject location = locations.getJSONObject(i);
          LatLng latLng = parseLatLng(location);
          if (latLng != null) {
            addMarker(latLng, location);
          }
        }

        // The camera moves only when at least one result marker exists, fitting their bounds with
        // 150 px of padding.
        if (!markers.isEmpty()) {
          LatLngBounds.Builder builder = new LatLngBounds.Builder();
          for (Marker m : markers) {
            builder.include(m.getPosition());
          }
          CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 150);
          map.animateCamera(cu);
        }
      }
    } catch (Exception e) {
      TraceUtils.logException(e);
    }
  }

  @SuppressLint("MissingPermission")
  private void enableMyLocation() {
    activity.hideNotificationMenuItem();

    try {
      if (map != null) {
        map.setMyLocationEnabled(true);
        TraceUtils.logE("requestLocations ", "requestLocations: " + map);
        map.setOnMyLocationChangeListener(location -> onMyLocationChanged(location));
      }
    } catch (Exception e) {
      TraceUtils.logException(e);
    }
  }

  /**
   * A null object marks the origin: it gets the current-location icon and is kept out of markers.
   * Every call sets the click listener and info window adapter again.
   */
  void addMarker(LatLng latlang, JSONObject object) {
    try {
      MarkerOptions options = new MarkerOptions()
          .title(Utils.getString(object, "name"))
          .position(latlang);

      Marker marker;
      if (object == null) {
        BitmapDescriptor myLocationIcon = BitmapDescriptorFactory.fromBitmap(
            ((BitmapDrawable) ContextCompat.getDrawable(Objects.requireNonNull(getContext()), R.drawable.ic_current_location)).getBitmap());
        marker = map.addMarker(options);
        marker.setIcon(myLocationIcon);
        markerData.put(marker.getId(), null);
      } else {
        marker = map.addMarker(options);
        markers.add(marker);
        markerData.put(marker.getId(), object);
      }

      map.setOnInfoWindowClickListener(marker1 -> onInfoWindowClicked(marker1));

      map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

        // Use default InfoWindow frame
        @Override
        public View getInfoWindow(Marker marker) {
          return null;
        }

        private void hideInfoWindow(Marker marker, View view) {
          marker.hideInfoWindow();
        }

        // Defines the contents of the InfoWindow
        @Override
        public View getInfoContents(Marker marker) {

          try {
            // Getting view from the layout file info_window_layout
            View view = activity.getLayoutInflater().inflate(R.layout.info_window_layout, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(infoWindowWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

            TextView locationTitle = view.findViewById(R.id.locationTitleTV);
            TextView locationDescription = view.findViewById(R.id.locationDescriptionTV);
            TextView locationPIN = view.findViewById(R.id.locationPINTV);
            TextView phoneNo = view.findViewById(R.id.phoneNoTV);
            ImageView close = view.findViewById(R.id.closeIV);
            ImageView meesevaIV = view.findViewById(R.id.locatorIV);
            // serviceId is an Integer compared with ==; if it is null, unboxing throws and the
            // catch below returns an empty view.
            if (serviceId == Constants.MEESEVA_HIFI_HOTSPOT_LOCATOR) {
              meesevaIV.setImageResource(R.drawable.ic_hyfi_locator);
            } else if (serviceId == Constants.MEESEVA_POLICE_STATION_LOCATOR) {
              meesevaIV.setImageResource(R.drawable.ic_locate_police);
            } else {
              meesevaIV.setImageResource(R.drawable.meeseva_logo);
            }
            close.setOnClickListener(view1 -> hideInfoWindow(marker, view1));
            JSONObject data = markerData.get(marker.getId());
            if (data == null) {
              // Set view elements
              locationTitle.setText(activity.getString(R.string.my_location));
              locationDescription.setVisibility(View.GONE);
              locationPIN.setVisibility(View.GONE);
              phoneNo.setVisibility(View.GONE);
              close.setVisibility(View.GONE);
            } else {
              locationTitle.setText(Utils.getString(data, "name"));
              locationDescription.setText(Utils.getString(data, "address"));
              // For police stations, the district replaces the address set just above.
              if (serviceId == Constants.MEESEVA_POLICE_STATION_LOCATOR) {
                locationDescription.setText(Utils.getString(data, "district"));
              }

              // Optional fields are hidden when empty; otherwise they show as "label: value", for
              // example "PIN: 500001".
              if (TextUtils.isEmpty(Utils.getString(data, "pincode"))) {
                locationPIN.setVisibility(View.GONE);
              } else {
                locationPIN.setText(String.format("%s: %s", activity.getResources().getString(R.string.pinCode), Utils.getString(data, "pincode")));
              }
              if (TextUtils.isEmpty(Utils.getString(data, "contactNo"))) {
                phoneNo.setVisibility(View.GONE);
              } else {
                phoneNo.setText(String.format("%s: %s", activity.getResources().getString(R.string.phone_no), Utils.getString(data, "contactNo")));
              }
            }
            // Returning the view containing InfoWindow contents
            return view;
          } catch (Exception e) {
            TraceUtils.logException(e);
          }

          // Reached only after an exception, so the window opens blank instead of crashing.
          return new View(activity);
        }
      });
    } catch (Exception e) {
      TraceUtils.logException(e);
    }
  }

  public void checkLocationPermission() {
    requestPermissions(Constants.LOCATION_PERMISSIONS, 1017);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Tells the host to show this screen's title, then records the screen view and turns on the
    // search box that feeds searchContent and searchClosed.
    interactionListener.onFragmentInteraction(serviceTitle, null, false);
    AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    activity.hideNotificationMenuItem();
    activity.enableSearch(true);
  }

  @Override
  public void onAttach(@NotNull Context context) {
    super.onAttach(context);
    // The host must be a TAppFolio that also implements OnFragmentInteractionListener, or these
    // casts throw ClassCastException.
    activity = (TAppFolio) context;
    interactionListener = (Parent.OnFragmentInteractionListener) context;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    String[] langArrayLang = activity.getResources().getStringArray(R.array.lang_locale);
    // The locale is applied on every call, even when a cached view is returned.
    Utils.setLocale(activity, langArrayLang[APIDao.getInstance(activity).getLocaleIndex()]);

    // Reusing the view means the arguments are read and the map is requested only once for each
    // fragment instance.
    if (rootView != null) {
      return rootView;
    }

    rootView = inflater.inflate(R.layout.fragment_meeseva_locator, container, false);

    try {
      if (getArguments() != null) {
        serviceTitle = getArguments().getString("serviceTitle");
        serviceId = getArguments().getInt("serviceID");

        // Any other id leaves serviceName null, and that null is sent in the "Service" header.
        if (serviceId == Constants.MEESEVA_HIFI_HOTSPOT_LOCATOR) {
          serviceName = "hyfi";
        } else if (serviceId == Constants.ACTION_SCREEN_MEESEVA_LOCATOR) {
          serviceName = "esd";
        }else if (serviceId == Constants.MEESEVA_POLICE_STATION_LOCATOR) {
          serviceName = "POLICESTATIONS";
        }
      }
      SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapFragment);
      // onMapReady runs later, when the map is ready, so the map can still be null in early
      // callbacks.
      mapFragment.getMapAsync(map -> onMapReady(map));

    } catch (Exception e) {
      TraceUtils.logException(e);
    }
    return rootView;
  }

  @Override
  public void onError(String error, int action) {
    activity.showToast(activity, error);
    requestInProgress = false;
  }

  @Override
  public void onFinish(Object object, int action) {

    try {

      // The flag is cleared before any early return, so responses with another action or a null
      // body still allow new requests.
      requestInProgress = false;

      if (action != 10) {
        return;
      }

      if (object == null) {
        return;
      }

      TraceUtils.logE("Meeseva Lccator", "meeseva list: " + object.toString());
      JSONObject reqObject = new JSONObject(object.toString());

      // "000" counts as success, and the array key depends on the service, for example "centers"
      // for ESD. An unmatched serviceId leaves the old locations.
      if ("000".equalsIgnoreCase(reqObject.optString("resCode"))) {
        if (serviceId == Constants.MEESEVA_HIFI_HOTSPOT_LOCATOR) {
          locations = reqObject.optJSONArray("locations");
        } else if (serviceId == Constants.ACTION_SCREEN_MEESEVA_LOCATOR) {
          locations = reqObject.optJSONArray("centers");
        } else if (serviceId == Constants.MEESEVA_POLICE_STATION_LOCATOR) {
          locations = reqObject.optJSONArray("policeStations");
        }

        refreshMarkers();
      } else {
        // On failure, old results are removed so the map shows only the origin marker before the
        // message appears.
        locations = null;
        refreshMarkers();
        //load Failure UI
        activity.showResDescMsg(reqObject, "resDesc");
      }
    } catch (Exception e) {
      TraceUtils.logException(e);
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    // Shows the title again when the fragment becomes visible after being hidden.
    super.onHiddenChanged(hidden);

    if (!hidden) {
      interactionListener.onFragmentInteraction(serviceTitle, null, false);
    }
  }

  @Override
  public void onLocationChanged(Location location) {
    // This LocationListener callback and the three below it only log; position updates come from
    // the map's my-location listener instead.
    TraceUtils.logE("MeesevaLocator", "MeesevaLocator: onLocationChanged: " + location);
  }

  @Override
  public void onProviderDisabled(String provider) {
    TraceUtils.logE("MeesevaLocator", "MeesevaLocator: onProviderDisabled: " + provider);
  }

  @Override
  public void onProviderEnabled(String provider) {
    TraceUtils.logE("MeesevaLocator", "MeesevaLocator: onProviderEnabled: " + provider);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull @NotNull String[] permissions, @NonNull @NotNull int[] grantResults) {
    try {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);

      if (requestCode == 1017) {
        // An empty grantResults array, for example when the request is interrupted, leaves this
        // true and enables the location layer.
        boolean allGranted = true;

        for (int result : grantResults) {
          if (result != PackageManager.PERMISSION_GRANTED) {
            allGranted = false;
            break;
          }
        }

        if (allGranted) {
          enableMyLocation();
        } else {
          activity.hideNotificationMenuItem();
          if (map != null) {
            // Without permission, the camera moves to a fixed point at zoom 6.3 so the map is not
            // left at its default view.
            map.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    new LatLng(17.393376, 78.467574),
                    6.3f));
          }
          activity.showToast(activity, activity.getString(R.string.required_location_permissions));
        }
      }
    } catch (Exception e) {
      TraceUtils.logException(e);
    }
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
    TraceUtils.logE("MeesevaLocator", "MeesevaLocator: onStatusChanged: provider," + provider + ", status: " + status);
  }

  /**
   * Closing the search searches again around the last fix; with no fix yet, results are cleared
   * and only a tapped origin, if any, stays.
   */
  @Override
  public void searchClosed() {
    if (lastLocation != null) {
      requestServices(lastLocation);
    } else {
      locations = null;
      refreshMarkers();
    }
  }

  @Override
  public void searchContent(String queryText) {
    activity.hideOnlySoftKeyboard();
    // Geocodes the typed text; when no match is found, nothing is requested and the map stays as
    // it was.
    LatLng latLng = Utils.getLocationFromAddress(activity, queryText);
    TraceUtils.logE("Search", "Rationshop locator: locationFromAddress: " + latLng);

    if (latLng != null) {
      requestServices(latLng);
    }
  }
}

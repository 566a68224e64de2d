package com.galbevel.gotservices.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

/**
 * The device's location for a screen that asks for it, through Android's LocationManager: the
 * last known fix of an enabled provider, or else the next fix it reports. The result comes back
 * once through the screen's ILocationCallback (onLocationChange, or onLocationFailed when no
 * provider can give one). startLocation asks the user to turn location on.
 */
public class LocationAPI {

    private Activity activity;
    private LocationManager locationManager;

    public LocationAPI(Activity activity) {
        this.activity = activity;
    }

    public void initialize(Activity activity) {
        this.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Asks the user to turn location on when every provider is off. */
    public void startLocation() {
        Utils.isLocationServicesEnabled(activity, true);
    }

    public void getLocation(final ILocationCallback callback) {
        try {
            Location best = null;
            String provider = null;
            for (String name : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(name)) {
                    if (provider == null) {
                        provider = name;
                    }
                    Location last = locationManager.getLastKnownLocation(name);
                    if (last != null && (best == null || last.getTime() > best.getTime())) {
                        best = last;
                    }
                }
            }
            if (best != null) {
                callback.onLocationChange(best.getLatitude(), best.getLongitude(), best.getAccuracy(), this);
            } else if (provider != null) {
                final LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        locationManager.removeUpdates(this);
                        callback.onLocationChange(location.getLatitude(), location.getLongitude(), location.getAccuracy(), LocationAPI.this);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };
                locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
                final Activity owner = activity;
                owner.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity a) {
                    }

                    @Override
                    public void onActivityResumed(Activity a) {
                    }

                    @Override
                    public void onActivityPaused(Activity a) {
                    }

                    @Override
                    public void onActivityStopped(Activity a) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity a) {
                        if (a == owner) {
                            locationManager.removeUpdates(listener);
                            owner.getApplication().unregisterActivityLifecycleCallbacks(this);
                        }
                    }
                });
            } else {
                callback.onLocationFailed(this);
            }
        } catch (SecurityException e) {
            TraceUtils.logException(e);
            callback.onLocationFailed(this);
        }
    }
}

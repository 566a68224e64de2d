/*
 * Finds a device location for a screen through LocationManager, looking at the GPS and network
 * providers. The newest last-known fix of an enabled provider is returned at once; otherwise a
 * listener on the first enabled provider waits for a live fix and unregisters itself after the
 * first one. initialize must run before getLocation, because only it fetches the LocationManager;
 * the constructor only stores the activity. Each result is passed to the ILocationCallback
 * together with this LocationAPI instance.
 */
package com.galbevel.gotservices.service;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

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
        // Without this call locationManager stays null and getLocation fails with a
        // NullPointerException, which it does not catch.
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Asks the user to turn location on when every provider is off. */
    public void startLocation() {
        // true asks Utils to prompt the user when location is off; the result is not used here.
        Utils.isLocationServicesEnabled(activity, true);
    }

    public void getLocation(final ILocationCallback callback) {
        try {
            Location best = null;
            String provider = null;
            // GPS is checked first, so it is the provider chosen for live updates when both are
            // on.
            for (String name : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(name)) {
                    if (provider == null) {
                        provider = name;
                    }
                    Location last = locationManager.getLastKnownLocation(name);
                    // The newest fix by its time wins: a GPS fix from time 1000 loses to a network
                    // fix from time 2000.
                    if (last != null && (best == null || last.getTime() > best.getTime())) {
                        best = last;
                    }
                }
            }
            if (best != null) {
                // Latitude, longitude and accuracy in metres are passed on; no listener is
                // registered on this path.
                callback.onLocationChange(best.getLatitude(), best.getLongitude(), best.getAccuracy(), this);
            } else if (provider != null) {
                final LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        // The listener unregisters itself first, so a run of fixes yields one
                        // callback.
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
                // Zero minimum time and distance ask for the first fix as soon as it is available;
                // fixes are delivered on the main thread.
                locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
                // Only a LifecycleOwner gets cleanup on destroy; for any other activity the
                // listener stays until its first fix.
                if (activity instanceof LifecycleOwner) {
                    // The listener goes with the screen that asked for it.
                    ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            locationManager.removeUpdates(listener);
                        }
                    });
                }
            } else {
                // No provider is enabled, so the failure is reported at once.
                callback.onLocationFailed(this);
            }
        } catch (SecurityException e) {
            // A missing location permission throws SecurityException, which ends in
            // onLocationFailed.
            TraceUtils.logException(e);
            callback.onLocationFailed(this);
        }
    }
}

/*
 * Declares the callbacks a location-aware screen implements: a settings request code, whether
 * location is on, an error text, a resolved point with its address, and raw position changes or
 * failures.
 */
package com.galbevel.gotservices.callbacks;

import android.location.Address;

/**
 * Location updates and location-setting results for a screen that asked for the device's
 * location.
 */
public interface ILocationCallback {

    void gpsSetting(int requestCode);

    void locationEnabled(boolean enabled);

    void locationError(String message);

    void locationPoint(double latitude, double longitude, Address address);

    void onLocationChange(double latitude, double longitude, double accuracy, Object object);

    void onLocationFailed(Object object);
}

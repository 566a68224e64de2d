/*
 * Declares a single callback that carries the chosen property type as a string.
 */
package com.galbevel.gotservices.callbacks;

/**
 * The property type confirmed in the property type dialog.
 */
public interface PropertyTypeCallback {

    void onSelectedProperty(String propertyType);
}

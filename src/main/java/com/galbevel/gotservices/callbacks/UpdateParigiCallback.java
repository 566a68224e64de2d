/*
 * Declares a single callback that carries the chosen SRO type as a string.
 */
package com.galbevel.gotservices.callbacks;

/**
 * The SRO type confirmed in the confirm-details dialog.
 */
public interface UpdateParigiCallback {

    void onSelectedSro(String sroType);
}

/*
 * Declares a single callback with the chosen position and the spinner it belongs to, so one
 * handler can serve several spinners; it may throw JSONException.
 */
package com.galbevel.gotservices.callbacks;

import android.widget.Spinner;

import org.json.JSONException;

/**
 * Gets the choice made on the search screen for a spinner: the position in the spinner (the
 * prompt row being position 0) and the spinner it was made for.
 */
public interface SpinnerCallback {

    void selectedPosition(Integer position, Spinner spinner) throws JSONException;
}

/*
 * Declares a spinner choice callback that also carries the text field to fill and the chosen
 * item's text; implementations may throw JSONException while handling it.
 */
package com.galbevel.gotservices.callbacks;

import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONException;

/**
 * Like SpinnerCallback, for search screens that also fill a text field: gets the position, the
 * spinner, the field to fill and the chosen item's text.
 */
public interface CustomSpinnerCallback {

    void selectedPosition(Integer position, Spinner spinner, EditText editText, String value) throws JSONException;
}

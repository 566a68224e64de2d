/*
 * Declares one callback for each button of an OK/Cancel dialog.
 */
package com.galbevel.gotservices.callbacks;

/**
 * The button pressed in an OK/Cancel message dialog.
 */
public interface IOkCancelCallback {

    void onOkClicked();

    void onCancelClicked();
}

/*
 * Declares one callback for each button of a Verify/Continue dialog.
 */
package com.galbevel.gotservices.callbacks;

/**
 * The button pressed in a Verify/Continue message dialog.
 */
public interface IVerifyContinueCallback {

    void onVerifyClicked();

    void onContinueClicked();
}

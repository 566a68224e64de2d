package com.galbevel.gotservices.callbacks;

/**
 * A screen that has a say in the back key.
 */
public interface OnBackPressed {

    /**
     * @return whether the back key may go on to its default handling
     */
    boolean onBackPressed();
}

/*
 * Declares the two outcomes a captcha check reports: success or failure.
 */
package com.galbevel.gotservices.callbacks;

/**
 * Result of the captcha dialog.
 */
public interface CaptchaCallback {

    void onCaptchaSuccess();

    void onCaptchaFailed();
}

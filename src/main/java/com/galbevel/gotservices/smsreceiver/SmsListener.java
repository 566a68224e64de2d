/*
 * Callback that SmsReceiver calls with only the six matched digits, never the whole SMS text.
 */
package com.galbevel.gotservices.smsreceiver;

/**
 * Told by SmsReceiver of the one-time code that an SMS from the gateway carries.
 */
public interface SmsListener {

    void messageReceived(String messageText);
}

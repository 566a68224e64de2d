/*
 * Pulls a six-digit code out of an SMS delivered by the SMS retriever broadcast and passes it to
 * the single listener held in a static field. A screen calls bindListener before the SMS can
 * arrive and unBindListener when it leaves. onReceive checks the action, the extras, the status
 * and the message in turn, and stops quietly at any missing or failed step.
 */
package com.galbevel.gotservices.smsreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.galbevel.gotservices.utils.TraceUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS that the Play services SMS retriever hands over (SMS_RETRIEVED_ACTION, after a
 * screen has called startSmsRetriever) and gives the six-digit code in it to the bound listener.
 * Declared in the manifest; one listener at a time, the last one bound.
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * Six digits with no digit directly before or after them: in "OTP 482913 valid" it finds
     * 482913, while a seven-digit run such as 4829130 gives no match.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");

    /**
     * Static, so it outlives any one receiver instance; a code that arrives while it is null is
     * dropped.
     */
    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            // TIMEOUT: no matching SMS came within the retriever's five minutes
            TraceUtils.logE("SmsReceiver", "SMS retriever ended without a message");
            return;
        }
        String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
        if (message == null) {
            return;
        }
        Matcher matcher = CODE_PATTERN.matcher(message);
        // Only the first match is passed on, and it is passed on the main thread, where onReceive
        // runs.
        if (matcher.find() && mListener != null) {
            mListener.messageReceived(matcher.group());
        }
    }

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }

    /**
     * Unbinds the listener if it is still the bound one; a later screen's listener stays.
     */
    public static void unBindListener(SmsListener listener) {
        if (mListener == listener) {
            mListener = null;
        }
    }
}

/*
 * Thin wrappers over Log.e, so every message, even a plain trace, is logged at error level.
 */
package com.galbevel.gotservices.utils;

import android.util.Log;

/**
 * Logging helpers used throughout the app: messages and caught exceptions go to the Android log.
 */
public class TraceUtils {

    private static final String TAG = "TAppFolio";

    private TraceUtils() {
    }

    public static void logE(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logException(Exception exception) {
        // String.valueOf turns a null message into the text null, and the stack trace goes under
        // the fixed TAG.
        Log.e(TAG, String.valueOf(exception.getMessage()), exception);
    }

    public static void logThrowable(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}

/*
 * Provides one shared analytics object whose screen and event methods only format a line and pass
 * it to TraceUtils.logE. Nothing else is done with the screen or event data.
 */
package com.galbevel.gotservices.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.galbevel.gotservices.utils.TraceUtils;

/**
 * The app's analytics wrapper: screen views and events. No analytics service is served here, so
 * this is a plain local implementation that writes each screen view and event to the log through
 * TraceUtils.
 */
public class AppAnalytic {

    private static final String TAG = "AppAnalytic";

    private static AppAnalytic instance;

    private AppAnalytic() {
    }

    /**
     * The context argument is not used; the first call creates the single instance that every
     * later call returns.
     */
    public static AppAnalytic getInstance(Context context) {
        if (null == instance) {
            instance = new AppAnalytic();
        }
        return instance;
    }

    public void analyticScreen(Activity activity, String screenName) {
        TraceUtils.logE(TAG, "screen: " + screenName);
    }

    public void analyticEvent(String eventName) {
        TraceUtils.logE(TAG, "event: " + eventName);
    }

    /**
     * The bundle is joined by string concatenation, so the log shows its toString form.
     */
    public void analyticEventWithBundle(String eventName, Bundle bundle) {
        TraceUtils.logE(TAG, "event: " + eventName + " " + bundle);
    }
}

/*
 * Application object whose static fields carry state that several screens share across activities:
 * the ordered document slots of the service form in progress, the sign-in clients, and whether any
 * activity is resumed. onCreate initialises the Facebook SDK and registers lifecycle callbacks
 * that flip the visibility flag on every resume and pause; TAppFolio reads that flag to choose
 * between commit and commitAllowingStateLoss. The upload mode is an instance field, so screens
 * reach it through the application object.
 */
package com.galbevel.gotservices;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.galbevel.gotservices.dto.UploadFile;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.firebase.auth.FirebaseAuth;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's Application: state shared by all screens (the document slots of the service being
 * filled, the sign-in clients, the upload mode) and whether one of the app's activities is in the
 * foreground.
 */
public class GOTServicesApplication extends Application {

    /**
     * The document slots of the service screen being filled, keyed by document key, in the order
     * the screen adds them (the upload rows are drawn in this order).
     */
    public static Map<String, UploadFile> uploadKeyLabels = new LinkedHashMap<>();

    /**
     * Static and never assigned here: both stay null until a sign-in screen sets them, and every
     * reader must allow for that.
     */
    public static FirebaseAuth mAuth;
    public static GoogleSignInClient mGoogleSignInClient;

    /**
     * True while one of the app's activities is resumed. Kept by the lifecycle callbacks
     * registered in onCreate; Splash also sets it in its onResume/onPause.
     */
    public static boolean isInterestingActivityVisible;

    /**
     * "Upload" for a first upload, "ReUpload" when documents are uploaded again
     * (Parent.isInSizeLimits checks the file types by it).
     */
    private String reUpload;

    public static boolean isInterestingActivityVisible() {
        return isInterestingActivityVisible;
    }

    /**
     * Null until setreUpload is first called.
     */
    public String getreUpload() {
        return reUpload;
    }

    public void setreUpload(String reUpload) {
        this.reUpload = reUpload;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // screens reach the application through FacebookSdk.getApplicationContext()
        FacebookSdk.sdkInitialize(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Set on every resume and cleared on every pause, so between one activity's pause
                // and the next one's resume the flag is briefly false and a check made in that gap
                // sees no visible activity.
                isInterestingActivityVisible = true;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                isInterestingActivityVisible = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}

/*
 * Answers true as soon as either check finds a sign of root. The build tag check runs first, and
 * the file checks stop at the first path that exists.
 */
package com.galbevel.gotservices.utils;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device is rooted: a test-keys build, or a su binary or Superuser app in one
 * of the places where rooting tools put them.
 */
public class RootUtil {

    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

    private RootUtil() {
    }

    public static boolean isDeviceRooted() {
        return isTestKeysBuild() || hasSuBinary();
    }

    private static boolean isTestKeysBuild() {
        String buildTags = Build.TAGS;
        // Test-keys means the build was signed with the public test keys rather than with release
        // keys; a null TAGS counts as not rooted.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean hasSuBinary() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}

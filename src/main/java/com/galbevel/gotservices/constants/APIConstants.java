/*
 * Collects fixed preference keys, locale indexes and limits, and builds the HTTP request headers
 * the app attaches to its API calls. getReqHeaders pulls the user agent and locale code from the
 * APIDao singleton. It combines them with package version data, device build fields, the default
 * display size and the local IP address from Utils, and stores them all as attributes on a fresh
 * Item.
 */
package com.galbevel.gotservices.constants;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.WindowManager;

import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

public class APIConstants {

    public static final int LOCALE_EN = 0;
    public static final int LOCALE_TE = 1;
    public static final String USER_AGENT = "user_agent";
    public static final String API_PREFS = "API_PREFS";
    public static final String LOCALE_INDEX = "localeIndex";
    public static final int MAX_AGE = 110;
    public static final String IMI_ENCRYPTION_PWD = "YOUR_ENCRYPTION_PASSWORD";

    /**
     * Reads the package's own version code through PackageManager. If the package lookup fails,
     * the exception is logged and 0 is returned, so callers always get a number.
     */
    private static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        int versionCode = 0;
        try {
            info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            TraceUtils.logException(e);
        }
        return versionCode;
    }

    /**
     * Same lookup as getVersionCode, but for the version name; on failure it returns the empty
     * string it started with.
     */
    private static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        String versionName = "";
        try {
            info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            TraceUtils.logException(e);
        }
        return versionName;
    }

    /**
     * Returns the default display size as width then height, so a display 1080 wide and 1920 high
     * gives "1080x1920".
     */
    private static String getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        int width = wm.getDefaultDisplay().getWidth();
        return width + "x" + height;
    }

    /**
     * Each call builds a new Item, so no header set is shared between requests. The version name
     * and code are looked up again for every header that uses them.
     */
    public static Item getReqHeaders(Context context) {
        APIDao dao = APIDao.getInstance(context);
        Item reqHeaders = new Item("");
        reqHeaders.setAttribute("User-Agent", dao.getUserAgent());
        // Joins fixed segments with the version name and code using slashes, so version name 2.1
        // and code 21 put ".../2.1/21/..." into the value.
        reqHeaders.setAttribute("X-IMI-App-User-Agent", "ExampleVendor/TAppFolio" + "/" + getVersionName(context) + "/" + getVersionCode(context) + "/" + "TAppFolio");
        reqHeaders.setAttribute("X-IMI-App-OEM", Build.MANUFACTURER);
        reqHeaders.setAttribute("X-IMI-App-Model", Build.MODEL);
        reqHeaders.setAttribute("X-IMI-App-OS", "Android");
        reqHeaders.setAttribute("X-IMI-App-OSVersion", Build.VERSION.RELEASE);
        reqHeaders.setAttribute("X-IMI-App-Res", getScreenResolution(context));
        // Appending "" turns a null version name into the text "null" instead of passing null on.
        reqHeaders.setAttribute("X-IMI-VERSION", getVersionName(context) + "");
        reqHeaders.setAttribute("X-IMI-LANG", dao.getLocaleCode());
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        return reqHeaders;
    }

    public static final String SERVICE_KEY = "";
}

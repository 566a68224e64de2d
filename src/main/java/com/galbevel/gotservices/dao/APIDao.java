/*
 * Wraps one SharedPreferences file behind typed get and store methods. Each getter returns the
 * given default when the key is absent. Each store calls apply, so the value is visible to the
 * next get at once and written to disk in the background. getInstance keeps one object and rebinds
 * it to each caller's context, and getLocaleCode joins the stored index with a string array
 * resource.
 */
package com.galbevel.gotservices.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.constants.APIConstants;

/**
 * The app's key/value store (user profile, registration keys, language, settings from the
 * version information), kept in the shared preferences named APIConstants.API_PREFS.
 */
public class APIDao {

    private static APIDao instance;

    private Context context;
    private SharedPreferences preferences;

    public APIDao(Context context) {
        setContext(context);
    }

    /**
     * One shared instance; like CacheManager, the context is replaced on every call, so the
     * preferences of the most recent caller's application are used.
     */
    public static APIDao getInstance(Context context) {
        if (null == instance) {
            instance = new APIDao(context);
        } else {
            instance.setContext(context);
        }
        return instance;
    }

    private void setContext(Context context) {
        this.context = context;
        // The preferences are fetched again on every rebind, so all later reads and writes go
        // through the context passed last.
        this.preferences = context.getSharedPreferences(APIConstants.API_PREFS, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void storeString(String key, String value) {
        // apply does not report failure, and the value is readable immediately even before the
        // disk write finishes.
        preferences.edit().putString(key, value).apply();
    }

    public void storeInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void storeLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getUserAgent() {
        // Returns an empty string, not null, when no user agent has been stored.
        return getString(APIConstants.USER_AGENT, "");
    }

    /**
     * APIConstants.LOCALE_EN (0) until a language is chosen, APIConstants.LOCALE_TE (1) for Telugu.
     */
    public int getLocaleIndex() {
        return preferences.getInt(APIConstants.LOCALE_INDEX, APIConstants.LOCALE_EN);
    }

    public void setLocaleIndex(int localeIndex) {
        preferences.edit().putInt(APIConstants.LOCALE_INDEX, localeIndex).apply();
    }

    /**
     * The language code of the chosen locale ("en", "te"), the entry of R.array.lang_locale at
     * the locale index, as Splash and LoginOptions use it for Utils.setLocale.
     */
    public String getLocaleCode() {
        // Indexes the array directly, so the stored locale index must lie within
        // R.array.lang_locale, or this throws ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(R.array.lang_locale)[getLocaleIndex()];
    }
}

/*
 * Loads key/value settings from the app.properties asset into a Properties table when the single
 * instance is created, then answers lookups from memory. Because getInstance is synchronized, the
 * file is read once per process.
 */
package com.galbevel.gotservices.common;

import android.content.Context;

import com.galbevel.gotservices.utils.TraceUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The app's settings (the services' gateway URL, the payment gateway, the web pages), read once
 * from the settings file that ships in the app's assets.
 */
public class AppSettings {

    private static final String SETTINGS_FILE = "app.properties";

    private static AppSettings instance;

    private final Properties properties = new Properties();

    private AppSettings(Context context) {
        // Reads the file as UTF-8, and try-with-resources closes both streams. If opening or
        // parsing fails, the error is logged and the instance keeps whatever was loaded, possibly
        // nothing, so lookups can return null.
        try (InputStream in = context.getAssets().open(SETTINGS_FILE);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    /**
     * @return the value of the setting, or null when the settings file does not name it
     */
    public String getPropertyValue(String key) {
        return properties.getProperty(key);
    }
}

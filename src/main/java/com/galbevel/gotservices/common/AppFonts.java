/*
 * Hands out one shared holder whose regular typeface is Typeface.DEFAULT. The holder is created on
 * the first synchronized getInstance call, and the context argument is not used.
 */
package com.galbevel.gotservices.common;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces. No font files ship with the app, so the regular face is the system's
 * default.
 */
public class AppFonts {
    private static AppFonts instance;
    private final Typeface regularTypeFace;

    private AppFonts() {
        regularTypeFace = Typeface.DEFAULT;
    }

    public static synchronized AppFonts getInstance(Context context) {
        if (instance == null) {
            instance = new AppFonts();
        }
        return instance;
    }

    public Typeface getRegularTypeFace() {
        return regularTypeFace;
    }
}

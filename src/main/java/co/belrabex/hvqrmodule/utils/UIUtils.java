/*
 * Static helpers that read display metrics to size the QR screens: the screen's full width and
 * height, and a margin worked out as a fixed share of the shorter edge.
 */
package co.belrabex.hvqrmodule.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen sizes for the QR views: the square camera area is the shorter screen edge minus a margin.
 */
public final class UIUtils {
    /** The margin around the camera area, as a percentage of the shorter screen edge. */
    private static final float MARGIN_PERCENT = 20f;

    private UIUtils() {
    }

    /** The screen's width in pixels. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** The screen's height in pixels. */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** The margin in pixels: MARGIN_PERCENT of the shorter edge of the context's display. */
    public static float getPercentageMargin(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // Example: a 1080 by 1920 pixel display gives min 1080, times 20, over 100, so 216 pixels,
        // the same in either orientation.
        return Math.min(width, height) * MARGIN_PERCENT / 100f;
    }
}

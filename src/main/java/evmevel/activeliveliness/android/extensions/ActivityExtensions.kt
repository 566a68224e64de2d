/*
 * Measures the display for an Activity in two ways: screenInches returns a size figure in inches,
 * and screenWidthHeight returns usable pixel width and height in the Display type it declares.
 * Both branch at API 30 (R). On newer releases they use display-context or window metrics, and on
 * older ones the defaultDisplay metrics.
 */
package evmevel.activeliveliness.android.extensions

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.hardware.display.DisplayManagerCompat
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Find and return screen size of display
 */
fun Activity.screenInches(): Double {
    // On API 30 and later the result is picked from buckets of the smaller dp dimension rather
    // than measured. For example, 1080x2340 px at density 2.75 gives about 393x851 dp, so the
    // minimum is 393 and the result is 3.0. Anything under 320 dp gives 0.0.
    return if (Build.VERSION.SDK_INT >= 30) {
        val display: android.view.Display =
            DisplayManagerCompat.getInstance(this).getDisplay(android.view.Display.DEFAULT_DISPLAY)!!
        // Metrics come from a context bound to the default display, not from the activity's own
        // resources.
        val context = this.createDisplayContext(display)
        val scaleFactor = context.resources.displayMetrics.density
        val widthDp = context.resources.displayMetrics.widthPixels / scaleFactor
        val heightDp = context.resources.displayMetrics.heightPixels / scaleFactor
        val widthLimit = min(widthDp, heightDp)
        when {
            widthLimit >= 720 -> 10.0
            widthLimit >= 600 -> 7.0
            widthLimit >= 480 -> 5.0
            widthLimit >= 320 -> 3.0
            else -> 0.0
        }
    } else {
        // Below API 30 the diagonal is computed from pixels per axis divided by physical dpi. For
        // example, 1080x1920 px at 440 dpi gives 2.45 by 4.36 inches, a diagonal of about 5.0.
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels.toDouble()
        val width = displayMetrics.widthPixels.toDouble()
        val widthInches: Double = width / displayMetrics.xdpi
        val heightInches: Double = height / displayMetrics.ydpi
        return sqrt((widthInches.pow(2) + heightInches.pow(2)))
    }
}


/**
 * Returns display width and height
 */
fun Activity.screenWidthHeight(): Display {
    val windowManager = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    // On R and later the window bounds include navigation bars and cutouts, so their insets are
    // subtracted whether or not they are visible. For example, 1080x2400 bounds with a 63 px top
    // cutout and a 126 px bottom bar give 1080x2211.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowMetrics = windowManager.currentWindowMetrics
        // Gets all excluding insets
        val windowInsets = windowMetrics.windowInsets
        val insets = windowInsets.getInsetsIgnoringVisibility(
            WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
        )
        val insetsWidth = insets.right + insets.left
        val insetsHeight = insets.top + insets.bottom
        // Legacy size that Display#getSize reports
        val bounds = windowMetrics.bounds
        val legacySize = Display(
            width = bounds.width() - insetsWidth,
            height = bounds.height() - insetsHeight
        )
        return legacySize
    } else {
        // If defaultDisplay is null, the Point stays at 0,0 and a 0x0 Display is returned.
        val size = Point()
        windowManager.defaultDisplay?.getSize(size)
        return Display(width = size.x, height = size.y)
    }
}

/*
 * Draws the face-alignment overlay onto the preview SurfaceView and builds the list of liveness
 * steps from a MasterConfig. drawFocusRect paints a translucent layer, clears an oval hole in it
 * and outlines that hole with a dashed stroke in the given colour. It also stores the oval's
 * bounds in four fields, which getOverlayRect returns, so that rect stays all zeros until one draw
 * has run with a context and a shown surface. getSupportedActionList is separate from the drawing
 * and only reads the config.
 */
package evmevel.activeliveliness.android.ui.facedetection

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import androidx.core.content.ContextCompat
import evmevel.activeliveliness.android.R
import evmevel.activeliveliness.android.databinding.LivelinessFragmentFaceDetectionBinding
import evmevel.activeliveliness.android.ui.model.DetectionModel
import evmevel.activeliveliness.android.ui.model.MasterConfig
import evmevel.activeliveliness.android.utils.DetectionMethods

internal class DetectionHelper(
    val context: Context?,
    private val vb: LivelinessFragmentFaceDetectionBinding,
    private val screenInches: Double
) {
    private lateinit var canvas: Canvas
    /**
     * Oval bounds in preview pixels, written only by drawFocusRect and read by getOverlayRect.
     */
    private var overLayLeft = 0
    private var overLayRight = 0
    private var overLayBottom = 0
    private var overLayTop = 0
    fun drawFocusRect(color: Int) {
        // Nothing is drawn without a context for colour lookups, or while the surface view is not
        // shown, since lockCanvas needs a live surface.
        if (context != null && vb.svPreview.isShown) {
            canvas = vb.svPreview.holder.lockCanvas()
            // Multiplying by a fully transparent colour zeroes every pixel, which wipes the
            // previous frame before redrawing.
            canvas.drawColor(0, PorterDuff.Mode.MULTIPLY)
            val height: Int = vb.preview.height
            val width: Int = vb.preview.width
            val minDimension = if (height < width) height else width
            // The diameter is 95% of the shorter side, so a 1080x1920 preview gives 1080 - 54 =
            // 1026.
            val diameter = minDimension - (minDimension * 0.05).toInt()
            canvas.drawColor(
                ContextCompat.getColor(
                    context,
                    R.color.liveliness_translucent
                )
            )
            // Exact equality means only a value of exactly 10.0 or 7.0 takes the tablet
            // proportions.
            val isTablet =
                ((screenInches == 10.0) || (screenInches == 7.0)) //7 inch tablets
            //set Rect(float left, float top, float right, float bottom)
            overLayLeft = width / 2 - if (isTablet) (diameter / 3.0).toInt() else (diameter / 2.2).toInt()
            overLayTop = height / 2 - if (isTablet) (diameter / 2.6).toInt() else (diameter / 1.7).toInt()
            overLayRight = width / 2 + if (isTablet) (diameter / 3.0).toInt() else (diameter / 2.2).toInt()
            // The tablet proportions use 2.6 above and 2.7 below the centre, so the oval sits
            // slightly high. A diameter of 1026 gives 394 above and 380 below.
            overLayBottom = height / 2 + if (isTablet) (diameter / 2.7).toInt() else (diameter / 1.7).toInt()
            RectF(0F, 0F, width.toFloat(), height.toFloat())
            val paint = Paint()
            paint.style = Paint.Style.STROKE
            paint.color = color
            paint.strokeWidth = 10f
            val paint2 = Paint()
            paint2.color =
                ContextCompat.getColor(context, R.color.liveliness_translucent)
            paint2.style = Paint.Style.FILL
            paint2.color = Color.argb(0, 255, 255, 255)
            // The CLEAR transfer mode makes the filled oval erase the translucent layer, so the
            // camera image shows through the hole.
            paint2.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            // The dashes are 20px drawn and 10px gap, starting 10px into the pattern.
            paint.setPathEffect(
                DashPathEffect(
                    floatArrayOf(
                        20f, 10f, 20f, 10f,
                        20f, 10f, 20f, 10f
                    ),
                    10f
                )
            )
            canvas.drawOval(
                overLayLeft.toFloat(),
                overLayTop.toFloat(),
                overLayRight.toFloat(),
                overLayBottom.toFloat(),
                paint2
            )
            // The outline is inset by 15px at the top-left and 14px at the bottom-right, which
            // keeps the 10px stroke inside the cleared hole.
            canvas.drawOval(
                (overLayLeft + 15).toFloat(),
                (overLayTop + 15).toFloat(), (overLayRight - 14).toFloat(),
                (overLayBottom - 14).toFloat(),
                paint
            )
            // This posts the frame and releases the surface lock. It must follow every successful
            // lockCanvas.
            vb.svPreview.holder.unlockCanvasAndPost(canvas)
        }
    }

    /**
     * Builds seven steps in a fixed order: OTP, left, right, up, down, smile, blink. For each, en
     * takes commandText and ta takes successText, defaulting to empty. The duration converts
     * seconds to milliseconds, so 3 becomes 3000, and a missing value defaults to 5000. A null
     * config yields all defaults.
     */
    fun getSupportedActionList(config: MasterConfig?): ArrayList<DetectionModel> =
        arrayListOf<DetectionModel>().apply {
            add(
                DetectionModel(
                    DetectionMethods.OTP,
                    en = config?.flowScreen?.OTP?.commandText ?: "",
                    ta = config?.flowScreen?.OTP?.successText ?: "",
                    (config?.flowScreen?.OTP?.seconds?.toLong() ?: 5L) * 1000L
                )
            )
            add(
                DetectionModel(
                    DetectionMethods.LEFT,
                    en = config?.flowScreen?.left?.commandText ?: "",
                    ta = config?.flowScreen?.left?.successText ?: "",
                    (config?.flowScreen?.left?.seconds?.toLong() ?: 5L) * 1000L
                )
            )
            add(
                DetectionModel(
                    DetectionMethods.RIGHT,
                    en = config?.flowScreen?.right?.commandText ?: "",
                    ta = config?.flowScreen?.right?.successText ?: "",
                    (config?.flowScreen?.right?.seconds?.toLong() ?: 5L) * 1000L
                )
            )
            add(
                DetectionModel(
                    DetectionMethods.TOP,
                    en = config?.flowScreen?.up?.commandText ?: "",
                    ta = config?.flowScreen?.up?.successText ?: "",
                    (config?.flowScreen?.up?.seconds?.toLong() ?: 5L) * 1000L
                )
            )
            add(
                DetectionModel(
                    DetectionMethods.BOTTOM,
                    en = config?.flowScreen?.down?.commandText ?: "",
                    ta = config?.flowScreen?.down?.successText ?: "",
                    (config?.flowScreen?.down?.seconds?.toLong() ?: 5L) * 1000L
                )
            )
            add(
                DetectionModel(
                    DetectionMethods.SMILE,
                    en = config?.flowScreen?.smile?.commandText ?: "",
                    ta = config?.flowScreen?.smile?.successText ?: "",
                    (config?.flowScreen?.smile?.seconds?.toLong() ?: 5L) * 1000L
                )
            )
            add(
                DetectionModel(
                    DetectionMethods.BLINK,
                    en = config?.flowScreen?.blink?.commandText ?: "",
                    ta = config?.flowScreen?.blink?.successText ?: "",
                    (config?.flowScreen?.blink?.seconds?.toLong() ?: 5L) * 1000L
                )
            )
        }

    /**
     * Returns the bounds from the last successful draw as a new Rect.
     */
    fun getOverlayRect() =
        Rect(overLayLeft, overLayTop, overLayRight, overLayBottom)
}

/*
 * Keeps the latest list of face rectangles and draws each as a 4-pixel outline. showFaces swaps
 * the list and asks for a redraw. onDraw sets the colour again on every draw, so a changed theme
 * colour shows on the next frame.
 */
package evmevel.activeliveliness.android.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import evmevel.activeliveliness.android.ActiveLiveliness

/**
 * Drawn over the camera preview: a frame, in the theme colour, around each face that the last
 * analysed camera frame showed.
 */
class OverlayView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }
    private var faceBounds: List<Rect> = emptyList()

    fun showFaces(bounds: List<Rect>) {
        faceBounds = bounds
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = Color.parseColor(ActiveLiveliness.themeColor)
        // Rectangles are drawn exactly as given, with no scaling to the view; an empty list draws
        // nothing.
        faceBounds.forEach { canvas.drawRect(it, paint) }
    }
}

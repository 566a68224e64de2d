/*
 * Overlay that paints the view white except for a transparent rounded box with a thin black
 * outline, so that content beneath shows through only inside the box. It draws into an offscreen
 * bitmap that onSizeChanged recreates to match the view size. setBoxRect supplies the box and
 * enables drawing. Until both the bitmap and the box exist, onDraw draws nothing. Each frame
 * repaints the whole bitmap and then copies it onto the view canvas.
 */
package co.belrabex.hvqrmodule.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import co.belrabex.hvqrmodule.R;
import co.belrabex.hvqrmodule.utils.UIUtils;

public class RoundedRectangleView extends View {

    /**
     * Holds the caller's RectF itself, not a copy, so the caller's later changes to that object
     * move the box on the next draw.
     */
    private RectF boxRect;
    private float cornerRadius;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float boxRatio = .02f;

    /**
     * Set only by setBoxRect; while false, onDraw returns before touching the bitmap.
     */
    boolean hasBox;

    public RoundedRectangleView(Context context) {
        super(context);
        init();
    }

    public RoundedRectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedRectangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }


    public int getCameraSize() {
        return (int)(float) (Math.min(UIUtils.getScreenWidth(), UIUtils.getScreenHeight()) - UIUtils.getPercentageMargin(getContext()));
    }


    @Override
    protected void onDraw(Canvas canvas) {

        if (!hasBox) {
            return;
        }
        // The bitmap and its canvas exist only after the first onSizeChanged.
        if (bitmapCanvas == null || bitmap == null) {
            return;
        }

        Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(getContext().getResources().getColor(R.color.white));
        whitePaint.setStyle(Paint.Style.FILL);
        // Refilling the entire bitmap white each frame erases the previous box before the current
        // one is cut out.
        bitmapCanvas.drawPaint(whitePaint);

        // The CLEAR transfer mode sets the box pixels to fully transparent, which is why the
        // bitmap needs an alpha channel.
        bitmapCanvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, clearPaint);

        Paint p=new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setXfermode(null);

        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.BLACK);
        p.setStrokeWidth(2);
        p.setStrokeJoin(Paint.Join.ROUND);
        // The 2-pixel outline is drawn with normal blending along the same rounded edge that was
        // just cleared.
        bitmapCanvas.drawRoundRect(boxRect, cornerRadius, cornerRadius, p);

        // Drawn at the origin with no paint; the bitmap matches the view size, so it covers the
        // whole view.
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The old canvas is detached and the old bitmap recycled before replacing them. For
        // example, a 1080x1920 ARGB_8888 bitmap at 4 bytes per pixel holds about 8.3 MB.
        if (bitmapCanvas != null) {
            bitmapCanvas.setBitmap(null);
            bitmapCanvas = null;
        }

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
    }

    /**
     * Does not call invalidate, so the box appears on the next redraw triggered elsewhere.
     */
    public void setBoxRect(RectF rectf, float ratio) {
        boxRatio = ratio;              //currently ratio is not being used.

        Point cornerPositions = new Point();
        Point dimensions = new Point();

        cornerPositions.x = (int) rectf.left;
        cornerPositions.y = (int) rectf.top;
        dimensions.x = (int) rectf.right;
        dimensions.y = (int) rectf.bottom;

        boxRect = rectf;
        hasBox = true;
    }

}

/*
 * Frame layout that clips its children to a rounded rectangle covering the whole view. init
 * converts a 6dp corner radius to pixels. dispatchDraw saves the canvas and clips to the rounded
 * path. It then clears a stroked band along that path, lets the children draw inside the clip, and
 * restores the canvas. getCameraSize derives a square side length from the screen size and a
 * margin.
 */
package co.belrabex.hvqrmodule.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.belrabex.hvqrmodule.utils.UIUtils;

public class RoundedRectangleCamera extends FrameLayout {

    private float cornerRadius;

    public RoundedRectangleCamera(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public RoundedRectangleCamera(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RoundedRectangleCamera(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Converts 6dp to pixels for the current display. At a density of 2.0, this gives a
        // 12-pixel radius.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The saved count lets restoreToCount undo both clipPath calls after the children have
        // drawn, so the clip does not leak into later drawing on the same canvas.
        int count = canvas.save();
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
        // Intersects the current clip with the rounded path for this view.
        canvas.clipPath(path);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // With CLEAR, the stroke erases pixels instead of painting, so the blue colour has no
        // visible effect. The 30-pixel stroke is centred on the path edge, so only about the inner
        // 15 pixels fall inside the clip.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(30);
        paint.setStrokeJoin(Paint.Join.ROUND);

        canvas.clipPath(path);
        canvas.drawPath(path, paint);

        // The children are drawn after the clear and while the clip is still active, so they only
        // appear inside the rounded shape.
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }


    /**
     * Uses the smaller screen dimension minus the margin. For example, a 1080x1920 screen with a
     * margin of 100 gives 980. Any fraction is dropped by the int cast.
     */
    public int getCameraSize() {
        return (int)(float) (Math.min(UIUtils.getScreenWidth(), UIUtils.getScreenHeight()) - UIUtils.getPercentageMargin(getContext()));
    }

}

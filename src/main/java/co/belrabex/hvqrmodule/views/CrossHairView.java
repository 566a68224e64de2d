/*
 * Draws a focus crosshair icon centred on a given point and hides it again after a delay.
 * showCrosshair records the point, makes the view visible and asks for a redraw. onDraw then
 * places the icon around that point. A posted runnable clears the visible flag one second later
 * and redraws, so the icon disappears. The optional alternate flag picks which of the two
 * drawables is used and stays set for later calls.
 */
package co.belrabex.hvqrmodule.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import co.belrabex.hvqrmodule.R;

public class CrossHairView extends View {

    private Drawable normalDrawable;
    private Drawable alternateDrawable;
    private boolean alternate;

    private int centerX;
    private int centerY;

    private boolean visible;

    /**
     * Posted by showCrosshair; turning visibility off and invalidating makes the next onDraw draw
     * nothing.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            visible = false;
            invalidate();
        }
    };

    public CrossHairView(Context context) {
        super(context);
        loadDrawables();
    }

    private void loadDrawables() {
        normalDrawable = getContext().getResources().getDrawable(R.drawable.ic_camera_focus_white);
        alternateDrawable = getContext().getResources().getDrawable(R.drawable.ic_camera_focus_white);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (visible) {
            Drawable drawable;
            // Both branches size their bounds from the normal drawable's intrinsic size. For
            // example, a 48-pixel width centred at x=100 gives left 76 and right 124.
            int intrinsicWidth = normalDrawable.getIntrinsicWidth();
            int intrinsicHeight = normalDrawable.getIntrinsicHeight();

            if (alternate) {
                alternateDrawable.setBounds(centerX - intrinsicWidth / 2,
                        centerY - intrinsicHeight / 2,
                        centerX + intrinsicWidth / 2,
                        centerY + intrinsicHeight / 2);

                drawable = alternateDrawable;
            } else {
                normalDrawable.setBounds(centerX - intrinsicWidth / 2,
                        centerY - intrinsicHeight / 2,
                        centerX + intrinsicWidth / 2,
                        centerY + intrinsicHeight / 2);
                drawable = normalDrawable;
            }

            drawable.draw(canvas);
        }
    }

    public void showCrosshair(float x, float y) {
        this.centerX = (int) x;
        this.centerY = (int) y;

        // Cancelling the pending hide before posting a new one restarts the one-second timer on
        // each call, so an earlier call cannot hide a newer crosshair early.
        removeCallbacks(hideRunnable);
        visible = true;
        invalidate();
        postDelayed(hideRunnable, 1000);
    }

    /**
     * The flag is stored in a field, so later two-argument calls reuse whatever was last chosen
     * here.
     */
    public void showCrosshair(float x, float y, boolean alternate) {
        this.alternate = alternate;
        showCrosshair(x, y);
    }
}

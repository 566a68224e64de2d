/*
 * Image view that slides up and down over a given height to show that scanning is in progress. The
 * height is set through a constructor or setmHeight and is read when startAnimation builds an
 * endlessly reversing vertical translation. stopAnimation cancels that animator, so it must be
 * called only after startAnimation.
 */
package co.belrabex.hvqrmodule.views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

public class ScanningIndicator extends ImageView {

    private Paint paint = new Paint();
    private int offset = 0;
    private boolean flagOne = true;
    private boolean flagTwo = true;
    private boolean flagThree = true;
    private int height;
    ObjectAnimator animator;

    public ScanningIndicator(Context context, int height) {
        super(context);
        setHeight(height);
    }

    public ScanningIndicator(Context context, int height, AttributeSet attrs) {
        super(context, attrs);
        setHeight(height);
    }

    public ScanningIndicator(Context context, int height, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        setHeight(height);
    }

    private void setHeight(int h){
        this.height = h;
    }

    /**
     * Affects only animations started after this call; a running animator keeps its old range.
     */
    public void setmHeight(int h){
        this.height = h;
    }

    public void startAnimation(){
        // Moves from 0 to height minus 20 pixels; a height of 500 gives an end offset of 480.
        animator = ObjectAnimator.ofFloat(this,
                "translationY", 0, height - 20);
        // Reverse mode with infinite repeats makes the view sweep down and back up continuously,
        // with each leg taking 3000 ms.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(3000);
        animator.start();
    }

    /**
     * The animator is assigned only in startAnimation, so it is null before the first start.
     */
    public void stopAnimation(){
        animator.cancel();
    }

}

/*
 * Draws one circle per page of an attached ViewPager, filled for the selected page and outlined
 * for the rest, and can advance the pager on a timer. setViewPager registers the view as a page
 * listener, seeds the current index and starts the timer, and onPageSelected keeps the index in
 * step. The timer is a main-thread Handler that runs nextPage every three seconds.
 * restartAutoScroll clears any pending run before posting, and detaching from the window cancels
 * it.
 */
package com.galbevel.gotservices.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager, one for each page, the current page's dot filled. With auto
 * scroll on, the pager moves on to the next page (and from the last back to the first) by itself.
 */
public class PagerDots extends View implements ViewPager.OnPageChangeListener {
    private static final long PAGE_DELAY_MS = 3000;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final float radius;
    private final float gap;
    private ViewPager viewPager;
    private boolean autoScroll = true;
    private int current;

    /**
     * Re-posts itself every time, even with no pager or only one page, so once started the cycle
     * runs until removeCallbacks stops it. Example: with 4 pages the item goes 0, 1, 2, 3, and
     * then (3+1)%4 = 0.
     */
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int count = pageCount();
            if (viewPager != null && count > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            handler.postDelayed(this, PAGE_DELAY_MS);
        }
    };

    public PagerDots(Context context) {
        this(context, null);
    }

    public PagerDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are in dp: on a density-2 screen the radius is 8 px, the gap 16 px and the outline
        // 2 px.
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        gap = 8 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.DKGRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.DKGRAY);
    }

    /** Whether the pager moves on by itself. */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        restartAutoScroll();
    }

    /** The colour of the dots. */
    public void setFillColor(int color) {
        fillPaint.setColor(color);
        strokePaint.setColor(color);
        invalidate();
    }

    /** The pager whose pages the dots follow. */
    public void setViewPager(ViewPager viewPager) {
        // Unregisters from the old pager, so its page changes no longer move the dots.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        current = viewPager.getCurrentItem();
        restartAutoScroll();
        // The new pager's page count can differ from the old one's, so both size and drawing are
        // redone.
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    private void restartAutoScroll() {
        handler.removeCallbacks(nextPage);
        if (autoScroll && viewPager != null) {
            handler.postDelayed(nextPage, PAGE_DELAY_MS);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // Example: 3 pages at density 2 give 3*16 + 2*16 = 80 px wide and 16 + 2 = 18 px high,
        // plus padding.
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius + strokePaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        float width = count * 2 * radius + Math.max(0, count - 1) * gap;
        // Centres the row horizontally; x starts at the first circle's centre, one radius in from
        // the row's left edge.
        float x = (getWidth() - width) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, radius, i == current ? fillPaint : strokePaint);
            x += 2 * radius + gap;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer when the view leaves the window; only setAutoScroll or setViewPager
        // start it again.
        handler.removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only the selected page drives the filled dot, and scroll offsets are ignored, so the
        // fill jumps to the next dot rather than sliding.
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

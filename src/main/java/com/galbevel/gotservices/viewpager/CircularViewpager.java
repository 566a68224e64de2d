/*
 * Pages a ViewPager on a timer with one Runnable that reposts itself on the main looper. start
 * resets to item 0 and schedules it, and each run moves one item on with a smooth scroll and
 * schedules the next. stop, or detaching from the window, removes the pending run.
 */
package com.galbevel.gotservices.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A banner pager that pages on by itself. Its adapter (CircularPagerAdaper) counts without end
 * and maps each position onto its pages with modulo, so paging on from the last page comes back
 * to the first.
 */
public class CircularViewpager extends ViewPager {
    /**
     * The time each banner stays before the pager moves to the next.
     */
    private static final long PAGE_DELAY_MS = 4000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            setCurrentItem(getCurrentItem() + 1, true);
            // Reposting from inside run keeps the chain alive, and each run schedules exactly one
            // successor.
            handler.postDelayed(this, PAGE_DELAY_MS);
        }
    };

    public CircularViewpager(Context context) {
        super(context);
    }

    public CircularViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the first of pageCount pages and starts paging on; a single page does not move.
     */
    public void start(int pageCount) {
        // Clears any pending run first, so calling start twice does not leave two chains paging at
        // double speed.
        stop();
        if (pageCount <= 0 || getAdapter() == null) {
            return;
        }
        setCurrentItem(0, false);
        if (pageCount > 1) {
            handler.postDelayed(nextPage, PAGE_DELAY_MS);
        }
    }

    /**
     * Stops paging on; the current page stays.
     */
    public void stop() {
        handler.removeCallbacks(nextPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, the queued run would keep paging a view that is no longer shown.
        stop();
        super.onDetachedFromWindow();
    }
}

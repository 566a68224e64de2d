/*
 * Pages a fixed list of ImageViews endlessly in a ViewPager by reporting Integer.MAX_VALUE pages
 * and mapping each position to a list entry by modulo, so one ImageView serves many positions. The
 * list constructor or setList must supply pages before the pager asks for items.
 */
package com.galbevel.gotservices.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class CircularPagerAdaper extends PagerAdapter {
    private List<ImageView> pages;

    public CircularPagerAdaper() {
    }

    public CircularPagerAdaper(List<ImageView> pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        try {
            // Views are removed only when the list has more than three entries; with three or
            // fewer they stay attached and instantiateItem detaches and re-adds them.
            if (pages.size() > 3) container.removeView(pages.get(position % pages.size()));

        } catch (Exception e) {
        }
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // pages repeat endlessly; on failure fall back to the first page
        try {
            View page = pages.get(position % pages.size());
            // A view can have only one parent, so a page still attached for another position is
            // detached first; with four pages, positions 1 and 5 both map to entry 1.
            if (page.getParent() instanceof ViewGroup) ((ViewGroup) page.getParent()).removeView(page);
            container.addView(page);
            return pages.get(position % pages.size());

        } catch (Exception e) {
            return pages.get(0);
        }

    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public void setList(List<ImageView> pages) {
        this.pages = pages;
    }
}

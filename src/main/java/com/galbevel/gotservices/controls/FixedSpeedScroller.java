/*
 * A Scroller whose two startScroll overloads both pass a fixed 550 ms to the superclass, so every
 * scroll through it lasts the same time whatever its distance or requested duration.
 */
package com.galbevel.gotservices.controls;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {

    private final int duration = 550;


    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, 550);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, 550);
    }

}

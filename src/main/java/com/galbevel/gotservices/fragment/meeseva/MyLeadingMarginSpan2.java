/*
 * A text span that indents the first lines of a paragraph by a fixed pixel amount and leaves the
 * remaining lines unindented, letting a description wrap beside an icon.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

public class MyLeadingMarginSpan2 implements LeadingMarginSpan.LeadingMarginSpan2 {
    private final int firstLineMargin;
    private final int lineCount;


    public MyLeadingMarginSpan2(int lineCount, int firstLineMargin) {
        this.firstLineMargin = firstLineMargin;
        this.lineCount = lineCount;
    }

    /**
     * Draws nothing; the span only reserves space.
     */
    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout layout) {
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Android passes first as true for the first lineCount lines; those get firstLineMargin,
        // and the rest get 0.
        if (first) {
            return firstLineMargin;
        } else {
            return 0;
        }
    }

    @Override
    public int getLeadingMarginLineCount() {
        return lineCount;
    }
}

/*
 * Used as a TextView transformation, so only what is drawn changes and getText still returns the
 * full number.
 */
package com.galbevel.gotservices.utils;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Shows a number masked: every character but the last four is shown as "X"; the view's text
 * itself is kept.
 */
public class ChangeTransformationMethod implements TransformationMethod {

    private static final int VISIBLE_DIGITS = 4;

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        if (source == null || source.length() <= VISIBLE_DIGITS) {
            return source;
        }
        StringBuilder masked = new StringBuilder(source.length());
        // Example: 9876543210, ten characters long, gives six X followed by 3210, which reads
        // XXXXXX3210.
        for (int i = 0; i < source.length() - VISIBLE_DIGITS; i++) {
            masked.append('X');
        }
        // The result is a plain String, so any spans of the source are not carried over.
        return masked.append(source, source.length() - VISIBLE_DIGITS, source.length()).toString();
    }

    /**
     * Focus changes leave the masking as it is.
     */
    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}

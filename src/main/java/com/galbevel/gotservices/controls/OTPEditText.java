/*
 * Remembers the text colours the view was inflated with. setFlagError can then switch the text to
 * the app's red colour and later restore the exact original state list, including its per-state
 * variants.
 */
package com.galbevel.gotservices.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.galbevel.gotservices.R;

/**
 * The box a one-time code is typed into. setFlagError(true) marks it (its text turns red, e.g.
 * when the code's time has run out); setFlagError(false) gives it back the colours it was
 * inflated with.
 */
public class OTPEditText extends AppCompatEditText {

    private final ColorStateList normalTextColors;

    public OTPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured after the superclass constructor has applied the XML attributes, so it reflects
        // any text colour set in the layout.
        normalTextColors = getTextColors();
    }

    public void setFlagError(boolean flagError) {
        if (flagError) {
            setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        } else {
            setTextColor(normalTextColors);
        }
    }
}

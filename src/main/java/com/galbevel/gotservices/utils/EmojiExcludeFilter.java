/*
 * Walks the inserted range one code point at a time, drops each one that isEmoji accepts and
 * returns the rest, or null when nothing was dropped.
 */
package com.galbevel.gotservices.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * An input filter that keeps emoji out of a text field: they are dropped from what is typed or
 * pasted, and the rest of it is kept.
 */
public class EmojiExcludeFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder(end - start);
        boolean dropped = false;
        int i = start;
        while (i < end) {
            // Reading whole code points keeps a surrogate pair together, so a two-char emoji such
            // as U+1F600 is dropped as one unit; Math.min keeps the copy inside the range end.
            int codePoint = Character.codePointAt(source, i);
            int length = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                dropped = true;
            } else {
                kept.append(source, i, Math.min(i + length, end));
            }
            i += length;
        }
        // null keeps the input as it is (with its spans) when nothing had to be dropped.
        return dropped ? kept.toString() : null;
    }

    private static boolean isEmoji(int codePoint) {
        int type = Character.getType(codePoint);
        // OTHER_SYMBOL also holds symbols that are not emoji, such as ©, and these are dropped as
        // well; SURROGATE catches a lone half of a pair.
        return type == Character.OTHER_SYMBOL
                || type == Character.SURROGATE
                // skin tone modifiers
                || (type == Character.MODIFIER_SYMBOL && Character.isSupplementaryCodePoint(codePoint))
                // the selector that asks for the emoji form of the symbol before it
                || codePoint == 0xFE0F;
    }
}

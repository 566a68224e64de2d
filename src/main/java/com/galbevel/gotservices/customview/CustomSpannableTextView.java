/*
 * Extends CustomTextView with parse, which reads the text already set as HTML, adds auto-detected
 * links and installs LinkMovementMethod so taps on links are handled.
 */
package com.galbevel.gotservices.customview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;

import androidx.core.text.HtmlCompat;

/**
 * A text view whose text may carry HTML markup and links: {@link #parse()} turns the text that was
 * set into styled text with clickable links.
 */
public class CustomSpannableTextView extends CustomTextView {

    public CustomSpannableTextView(Context context) {
        super(context);
    }

    public CustomSpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpannableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Renders the current text's markup and makes its web addresses, e-mail addresses and phone
     * numbers clickable.
     */
    public void parse() {
        // Works on the plain string form, so any spans already on the text are dropped before the
        // HTML is parsed.
        Spanned html = HtmlCompat.fromHtml(getText().toString(), HtmlCompat.FROM_HTML_MODE_LEGACY);
        SpannableString text = new SpannableString(html);
        Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        // Linkify.addLinks removes existing URLSpans before adding its own, so the HTML's anchor
        // links are copied back afterwards from the parsed text, with their original positions and
        // flags.
        for (URLSpan span : html.getSpans(0, html.length(), URLSpan.class)) {
            text.setSpan(span, html.getSpanStart(span), html.getSpanEnd(span), html.getSpanFlags(span));
        }
        setText(text);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}

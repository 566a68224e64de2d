package com.galbevel.gotservices.customview;

import android.content.Context;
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
        setText(HtmlCompat.fromHtml(getText().toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        Linkify.addLinks(this, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}

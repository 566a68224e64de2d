/*
 * Builds a 480x140 captcha image from six random characters and checks typed answers against it.
 * The constructor calls refreshCaptcha, so a text exists before verify can run. refreshCaptcha
 * picks each character with SecureRandom, stores the text and sets the bitmap that draw renders.
 * draw fills a light background and adds eight random dark lines. It then places each character in
 * its own evenly spaced slot, with a random colour, vertical shift and tilt.
 */
package com.galbevel.gotservices.captcha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.security.SecureRandom;

/**
 * A captcha image: a random text of six letters and digits drawn slanted over noise lines.
 * refreshCaptcha() draws a new text; verify(String) tells whether an entry matches the text
 * shown (letter case aside).
 */
public class Captcha extends AppCompatImageView {

    /**
     * Holds 32 characters, and each of the six picks is uniform over them, which gives 32^6, about
     * 1.07 billion, possible texts.
     */
    private static final String CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int LENGTH = 6;
    private static final int WIDTH = 480;
    private static final int HEIGHT = 140;

    private final SecureRandom random = new SecureRandom();
    private String text;

    public Captcha(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshCaptcha();
    }

    public void refreshCaptcha() {
        StringBuilder builder = new StringBuilder(LENGTH);
        for (int i = 0; i < LENGTH; i++) {
            builder.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
        }
        text = builder.toString();
        setImageBitmap(draw(text));
    }

    public boolean verify(String answer) {
        return text.equalsIgnoreCase(answer);
    }

    private Bitmap draw(String captchaText) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(235, 238, 242));

        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(3);
        for (int i = 0; i < 8; i++) {
            // Channel values stay below 160, so every line is darker than the light background;
            // the characters use values below 120.
            linePaint.setColor(Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160)));
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), linePaint);
        }

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(HEIGHT * 0.55f);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Splits the width into length+1 slots: 480/7 is about 68.6 px, so character i sits at
        // 68.6*(i+0.6), from about 41 px for the first to 384 px for the last.
        float step = (float) WIDTH / (captchaText.length() + 1);
        for (int i = 0; i < captchaText.length(); i++) {
            textPaint.setColor(Color.rgb(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            float x = step * (i + 0.6f);
            // The baseline is 91 px plus 0 to 27 px, so each 77 px character drops by its own
            // random amount.
            float y = HEIGHT * 0.65f + random.nextInt(HEIGHT / 5);
            canvas.save();
            // Tilts each character by -20 to +19 degrees around its own baseline point; save and
            // restore keep one character's tilt from carrying over to the next.
            canvas.rotate(random.nextInt(40) - 20, x, y);
            canvas.drawText(String.valueOf(captchaText.charAt(i)), x, y, textPaint);
            canvas.restore();
        }
        return bitmap;
    }
}

/*
 * Lets the user draw a signature and returns it as a PNG file and a bitmap. onCreateView places a
 * SignaturePad inside the layout's frame and wires the clear and save buttons. saveSignature
 * checks that the pad has a stroke, renders it to a bitmap and writes it to the app's files
 * directory. After clearOneFragmentBackStack it passes both the file and the bitmap to the
 * callback set by setCallback. onAttach must run first, because the title and the toasts use the
 * hosting TAppFolio.
 */
package com.galbevel.gotservices.fragment.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A pad to sign on. Save writes the drawing as a PNG file and hands the file and its bitmap to
 * the screen that opened the pad (its UpdateSignatureCallback), then closes; an empty pad is
 * refused.
 */
public class GetSignature extends Parent {

    private OnFragmentInteractionListener interactionListener;
    private TAppFolio appFolio;
    /**
     * Optional: with no callback set, save still writes the file and closes the screen.
     */
    private UpdateSignatureCallback callback;
    private SignaturePad signaturePad;

    public void setCallback(UpdateSignatureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        appFolio = (TAppFolio) context;
        interactionListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        interactionListener.onFragmentInteraction(getTitle(), null, false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_get_signature, container, false);
        signaturePad = new SignaturePad(appFolio);
        ((FrameLayout) view.findViewById(R.id.signaturePad)).addView(signaturePad);
        view.findViewById(R.id.clearSignature).setOnClickListener(v -> signaturePad.clear());
        view.findViewById(R.id.saveSignature).setOnClickListener(v -> saveSignature());
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The titles are restored when the pad shows again after being hidden.
        if (!hidden) {
            interactionListener.onFragmentInteraction(getTitle(), null, false);
        }
    }

    private String getTitle() {
        // The title is empty when there are no arguments or no serviceTitle key.
        return getArguments() != null ? getArguments().getString("serviceTitle", "") : "";
    }

    private void saveSignature() {
        if (signaturePad.isEmpty()) {
            appFolio.showToast(appFolio, R.string.ppus);
            return;
        }
        Bitmap bitmap = signaturePad.getBitmap();
        // The file name never changes, so each save overwrites the previous signature.
        File file = new File(appFolio.getFilesDir(), "signature.png");
        // try-with-resources closes the stream even if compress throws. A write failure is only
        // logged, and the screen still closes and passes the file on.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        appFolio.clearOneFragmentBackStack();
        if (callback != null) {
            callback.onSavedSignature(file, bitmap);
        }
    }

    /** Draws the strokes of a finger on a white ground. */
    static class SignaturePad extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * One path holds every stroke, and clear resets it.
         */
        private final Path path = new Path();
        /**
         * Stays true until a move or a lift adds a line; a touch-down alone does not count.
         */
        private boolean empty = true;

        SignaturePad(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each touch-down starts a new stroke in the same path without joining it to
                    // the last one. Returning true keeps the move and up events coming to this
                    // view.
                    path.moveTo(event.getX(), event.getY());
                    return true;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // A lift also draws to the lift point, so a tap makes a zero-length line and
                    // marks the pad as signed.
                    path.lineTo(event.getX(), event.getY());
                    empty = false;
                    invalidate();
                    return true;
                default:
                    // Other actions, such as a cancel, add nothing and are not consumed.
                    return false;
            }
        }

        void clear() {
            path.reset();
            empty = true;
            invalidate();
        }

        boolean isEmpty() {
            return empty;
        }

        Bitmap getBitmap() {
            // Width and height are at least 1 because Bitmap.createBitmap rejects zero sizes, as
            // on a pad that has not been laid out yet. draw paints the white background and then
            // the path, so the PNG is black on white.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}

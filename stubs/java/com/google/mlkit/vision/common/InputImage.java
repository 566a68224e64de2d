package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

/**
 * Stand-in for ML Kit's com.google.mlkit.vision.common.InputImage (not served): a camera frame
 * handed to a detector.
 */
public class InputImage {
    private final Bitmap bitmap;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    @NonNull
    public static InputImage fromBitmap(@NonNull Bitmap bitmap, int rotationDegrees) {
        // Any rotation is kept here, whereas ML Kit's fromBitmap throws IllegalArgumentException
        // unless it is 0, 90, 180 or 270.
        return new InputImage(bitmap, rotationDegrees);
    }
}

package com.google.mlkit.vision.face;

import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stand-in for ML Kit's com.google.mlkit.vision.face.Face (face-detection is not served): one face
 * that the detector found in a camera frame. The stand-in's faces are the ones that a test puts in
 * front of the camera (FaceDetection.setFacesInView), built with the public constructor, which the
 * real class does not have.
 */
public class Face {
    private final Rect boundingBox;
    private final float headEulerAngleX;
    private final float headEulerAngleY;
    @Nullable private final Float leftEyeOpenProbability;
    @Nullable private final Float rightEyeOpenProbability;
    @Nullable private final Float smilingProbability;

    /**
     * A face inside boundingBox (frame pixels), its head tilted up by headEulerAngleX degrees
     * (negative: down) and turned by headEulerAngleY degrees towards the right side of the frame
     * (negative: the left side), with the probabilities (0 to 1) that its eyes are open and that
     * it smiles.
     */
    public Face(@NonNull Rect boundingBox, float headEulerAngleX, float headEulerAngleY,
            @Nullable Float leftEyeOpenProbability, @Nullable Float rightEyeOpenProbability,
            @Nullable Float smilingProbability) {
        // Nothing is checked here: a null box or a probability outside 0 to 1 is stored as given.
        this.boundingBox = boundingBox;
        this.headEulerAngleX = headEulerAngleX;
        this.headEulerAngleY = headEulerAngleY;
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
        this.smilingProbability = smilingProbability;
    }

    @NonNull
    public Rect getBoundingBox() {
        return boundingBox;
    }

    public float getHeadEulerAngleX() {
        return headEulerAngleX;
    }

    public float getHeadEulerAngleY() {
        return headEulerAngleY;
    }

    /** Null unless the detector classifies (CLASSIFICATION_MODE_ALL). */
    @Nullable
    public Float getLeftEyeOpenProbability() {
        return leftEyeOpenProbability;
    }

    @Nullable
    public Float getRightEyeOpenProbability() {
        return rightEyeOpenProbability;
    }

    @Nullable
    public Float getSmilingProbability() {
        return smilingProbability;
    }
}

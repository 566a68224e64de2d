package com.google.mlkit.vision.face;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ML Kit's com.google.mlkit.vision.face.FaceDetector (face-detection is not served).
 * process answers with the faces in front of the camera (FaceDetection.setFacesInView); without
 * CLASSIFICATION_MODE_ALL their eye and smile probabilities are left out, as the real detector
 * leaves them uncomputed.
 */
public class FaceDetector {
    private final FaceDetectorOptions options;
    private boolean closed;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    @NonNull
    public Task<List<Face>> process(@NonNull InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("This detector is already closed!"));
        }
        List<Face> faces = new ArrayList<>();
        // The image is never read, so every frame gets the same faces until setFacesInView changes
        // them.
        for (Face face : FaceDetection.facesInView()) {
            if (options.getClassificationMode() == FaceDetectorOptions.CLASSIFICATION_MODE_ALL) {
                faces.add(face);
            } else {
                faces.add(new Face(face.getBoundingBox(), face.getHeadEulerAngleX(), face.getHeadEulerAngleY(),
                        null, null, null));
            }
        }
        return Tasks.forResult(faces);
    }

    public void close() {
        closed = true;
    }
}

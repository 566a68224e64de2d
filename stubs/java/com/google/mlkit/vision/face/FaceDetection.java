package com.google.mlkit.vision.face;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for ML Kit's com.google.mlkit.vision.face.FaceDetection (face-detection is not served;
 * its model runs on a device). The stand-in cannot look at a picture: its detectors find the faces
 * that are in front of the camera, which a test sets with setFacesInView (the stand-in's own
 * member; the real class has only getClient).
 */
public final class FaceDetection {
    /**
     * Every detector reads this one shared list, which starts empty, so process finds no faces
     * until a test sets some.
     */
    private static List<Face> facesInView = Collections.emptyList();

    private FaceDetection() {
    }

    @NonNull
    public static FaceDetector getClient(@NonNull FaceDetectorOptions options) {
        return new FaceDetector(options);
    }

    /** Stand-in only: the faces in front of the camera from now on (none: an empty list). */
    public static synchronized void setFacesInView(@NonNull List<Face> faces) {
        facesInView = Collections.unmodifiableList(new ArrayList<>(faces));
    }

    static synchronized List<Face> facesInView() {
        return facesInView;
    }
}

/*
 * Keeps only performance and classification mode, set through Builder; unlike ML Kit's, this
 * builder has no landmark, contour, minimum-face-size or tracking settings.
 */
package com.google.mlkit.vision.face;

/**
 * Stand-in for ML Kit's com.google.mlkit.vision.face.FaceDetectorOptions (face-detection is not
 * served): the detector's settings that the app sets.
 */
public class FaceDetectorOptions {
    public static final int PERFORMANCE_MODE_FAST = 1;
    public static final int PERFORMANCE_MODE_ACCURATE = 2;
    public static final int CLASSIFICATION_MODE_NONE = 1;
    public static final int CLASSIFICATION_MODE_ALL = 2;

    private final int performanceMode;
    private final int classificationMode;

    private FaceDetectorOptions(int performanceMode, int classificationMode) {
        this.performanceMode = performanceMode;
        this.classificationMode = classificationMode;
    }

    int getClassificationMode() {
        return classificationMode;
    }

    public static class Builder {
        private int performanceMode = PERFORMANCE_MODE_FAST;
        private int classificationMode = CLASSIFICATION_MODE_NONE;

        public Builder setPerformanceMode(int performanceMode) {
            this.performanceMode = performanceMode;
            return this;
        }

        /** CLASSIFICATION_MODE_ALL gives the faces' eye-open and smiling probabilities. */
        public Builder setClassificationMode(int classificationMode) {
            this.classificationMode = classificationMode;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(performanceMode, classificationMode);
        }
    }
}

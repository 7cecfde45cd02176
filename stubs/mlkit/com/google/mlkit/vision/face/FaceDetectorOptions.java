// Stand-in for ML Kit's FaceDetectorOptions (see FaceDetection): the classification mode only.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static final int CLASSIFICATION_MODE_ALL = 2;
    final int classificationMode;

    private FaceDetectorOptions(int classificationMode) { this.classificationMode = classificationMode; }

    public static class Builder {
        /**
         * An unset mode stays 0 in this stub, whereas ML Kit's builder starts with no
         * classification.
         */
        private int classificationMode;

        public Builder setClassificationMode(int mode) { classificationMode = mode; return this; }
        public FaceDetectorOptions build() { return new FaceDetectorOptions(classificationMode); }
    }
}

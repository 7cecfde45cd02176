// Stand-in for ML Kit face detection (com.google.mlkit:face-detection, not served here), with only
// what MlKitFaceLiveness calls. No face model can be had, so its detector finds no face.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public final class FaceDetection {
    private FaceDetection() {}

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector() {
            @Override public com.google.android.gms.tasks.Task<java.util.List<Face>> process(com.google.mlkit.vision.common.InputImage image) {
                return Tasks.forResult(Collections.emptyList());
            }
            @Override public void close() {}
        };
    }
}

// Stand-in for ML Kit's Face (see FaceDetection): the eye-open probabilities, null when not classified.
package com.google.mlkit.vision.face;

public class Face {
    private Float leftEyeOpenProbability, rightEyeOpenProbability;

    public Float getLeftEyeOpenProbability() { return leftEyeOpenProbability; }
    public Float getRightEyeOpenProbability() { return rightEyeOpenProbability; }
}

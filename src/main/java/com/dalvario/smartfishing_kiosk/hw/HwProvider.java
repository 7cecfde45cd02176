package com.dalvario.smartfishing_kiosk.hw;

import android.content.Context;

import androidx.camera.view.PreviewView;

/** 장치 선택 — 이 빌드는 카메라·지문 인식기 없이 시뮬 장치를 사용 */
public final class HwProvider {
    /** true: CameraX + ML Kit 눈 깜빡임 검증(MlKitFaceLiveness), false: 시뮬 검증기 */
    public static final boolean USE_REAL_FACE = false;

    private HwProvider() {}

    /** The simulated verifier compares against the ID photo (Base64), which may be null. */
    public static Hw.FaceVerifier faceVerifier(Context context, PreviewView preview, String idFaceImageBase64) {
        return new SimFaceVerifier(idFaceImageBase64);
    }

    public static Hw.Fingerprint fingerprint(Context context) { return new SimFingerprint(); }
}

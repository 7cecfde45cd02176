package com.dalvario.smartfishing_kiosk.hw;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

/**
 * 시뮬 얼굴 검증기 — 키오스크 카메라를 대신함. 잠시 후 깜빡임(라이브니스)을 확인한 것으로 보고하고,
 * 신분증 얼굴 사진이 Base64로 해독될 때만 일치로 본다.
 */
class SimFaceVerifier implements Hw.FaceVerifier {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final boolean match;

    SimFaceVerifier(String idFaceImageBase64) { match = decodes(idFaceImageBase64); }

    private static boolean decodes(String base64) {
        if (base64 == null) return false;
        try { return Base64.decode(base64, Base64.DEFAULT).length > 0; }
        catch (IllegalArgumentException e) { return false; }
    }

    @Override public void verify(Callback cb) {
        main.postDelayed(() -> cb.onResult(new Result(true, match)), 800);
    }

    @Override public void close() { main.removeCallbacksAndMessages(null); }
}

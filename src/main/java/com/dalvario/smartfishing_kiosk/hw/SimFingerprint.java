package com.dalvario.smartfishing_kiosk.hw;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.SecureRandom;

/** 시뮬 지문 인식기 — 키오스크 지문 인식기를 대신함. 잠시 후 새 난수로 만든 템플릿(Base64)을 보고 */
class SimFingerprint implements Hw.Fingerprint {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();

    @Override public void capture(String fingerType, Callback cb) {
        if (fingerType == null || fingerType.isEmpty()) { cb.onError("NO_FINGER", "손가락이 선택되지 않았습니다."); return; }
        main.postDelayed(() -> {
            byte[] template = new byte[512];
            random.nextBytes(template);
            cb.onCaptured(Base64.encodeToString(template, Base64.NO_WRAP));
        }, 1000);
    }

    /** Drops a pending capture. */
    @Override public void close() { main.removeCallbacksAndMessages(null); }
}

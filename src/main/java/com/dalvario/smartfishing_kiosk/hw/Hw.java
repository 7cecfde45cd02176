package com.dalvario.smartfishing_kiosk.hw;

/** 키오스크 장치 인터페이스 — 얼굴 검증기, 지문 인식기 (실장치/시뮬 교체 가능) */
public final class Hw {
    private Hw() {}

    /** 얼굴 라이브니스(눈 깜빡임) + 신분증 사진 일치 검증 */
    public interface FaceVerifier {
        void verify(Callback cb);
        void close();

        interface Callback {
            void onResult(Result result);
            void onError(String code, String msg);
        }

        class Result {
            public final boolean liveness, match;

            public Result(boolean liveness, boolean match) { this.liveness = liveness; this.match = match; }
        }
    }

    /** 지문 인식 — 선택한 손가락의 템플릿을 Base64로 전달 */
    public interface Fingerprint {
        void capture(String fingerType, Callback cb);
        void close();

        interface Callback {
            void onCaptured(String base64);
            void onError(String code, String msg);
        }
    }
}

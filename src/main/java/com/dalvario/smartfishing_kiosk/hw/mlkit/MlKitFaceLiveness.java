/*
 * Confirms a live user by a blink on the front camera. Once the CameraX provider is ready, the
 * constructor binds a preview and an analysis use case to the owner's lifecycle. verify arms a
 * check and its timeout, and onFaces then walks a three-step state machine on the first detected
 * face. pending holds the current check's callback, and success, failure and close each clear it.
 */
package com.dalvario.smartfishing_kiosk.hw.mlkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.OptIn;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.dalvario.smartfishing_kiosk.hw.Hw;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.util.List;
import java.util.concurrent.Executor;

/** 실제 얼굴 검증 — CameraX 전면 카메라 + ML Kit 얼굴 검출로 눈 깜빡임(뜸 → 감음 → 뜸) 확인 */
public class MlKitFaceLiveness implements Hw.FaceVerifier {
    private static final long TIMEOUT_MS = 10_000;
    /**
     * Both eyes must pass the same bound. (0.9, 0.85) counts as open and (0.1, 0.15) as closed.
     * (0.9, 0.1), or any value between 0.2 and 0.8, moves no step.
     */
    private static final float OPEN = 0.8f, CLOSED = 0.2f;

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * CLASSIFICATION_MODE_ALL is what makes the detector fill the eye-open probabilities. Without
     * it they stay null and onFaces ignores every frame.
     */
    private final FaceDetector detector = FaceDetection.getClient(new FaceDetectorOptions.Builder()
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL).build());
    private ProcessCameraProvider provider;
    private Callback pending;
    // 0: 눈 뜸 대기, 1: 감음 대기, 2: 다시 뜸 대기
    private int step;

    public MlKitFaceLiveness(Context context, LifecycleOwner owner, PreviewView previewView) {
        Executor mainExecutor = ContextCompat.getMainExecutor(context);
        ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(context);
        future.addListener(() -> {
            // If this fails before verify was called, pending is still null and fail reports
            // nothing.
            try { provider = future.get(); }
            catch (Exception e) { fail("CAMERA", "카메라를 열 수 없습니다."); return; }
            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            ImageAnalysis analysis = new ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();
            // Frames are analysed on the main thread, so the blink state needs no locking.
            analysis.setAnalyzer(mainExecutor, this::analyze);
            provider.unbindAll();
            provider.bindToLifecycle(owner, CameraSelector.DEFAULT_FRONT_CAMERA, preview, analysis);
        }, mainExecutor);
    }

    @Override public void verify(Callback cb) {
        // A second verify cancels the earlier timeout and replaces pending, so the earlier
        // callback hears nothing more.
        main.removeCallbacksAndMessages(null);
        pending = cb;
        step = 0;
        main.postDelayed(() -> fail("TIMEOUT", "눈 깜빡임이 확인되지 않았습니다."), TIMEOUT_MS);
    }

    @OptIn(markerClass = ExperimentalGetImage.class)
    private void analyze(ImageProxy frame) {
        // The frame stays open until detection completes, so CameraX hands over no other meanwhile.
        if (pending == null || frame.getImage() == null) { frame.close(); return; }
        InputImage image = InputImage.fromMediaImage(frame.getImage(), frame.getImageInfo().getRotationDegrees());
        // The complete listener runs after both success and failure, so the frame is always
        // closed. A failed detection leaves the step unchanged.
        detector.process(image)
                .addOnSuccessListener(this::onFaces)
                .addOnCompleteListener(t -> frame.close());
    }

    private void onFaces(List<Face> faces) {
        if (pending == null || faces.isEmpty()) return;
        Float left = faces.get(0).getLeftEyeOpenProbability(), right = faces.get(0).getRightEyeOpenProbability();
        if (left == null || right == null) return;
        boolean open = left > OPEN && right > OPEN, closed = left < CLOSED && right < CLOSED;
        // Example: frames with both eyes at 0.9, then 0.1, then 0.9 move step 0 to 1 to 2 and then
        // succeed. A first frame with closed eyes is ignored, since step 0 waits for open eyes.
        if (step == 0 && open) step = 1;
        else if (step == 1 && closed) step = 2;
        else if (step == 2 && open) {
            // pending is cleared and the timeout removed before the callback runs, so neither a
            // later frame nor the timeout can report again.
            Callback cb = pending;
            pending = null;
            main.removeCallbacksAndMessages(null);
            // No ID photo is given to this verifier, so there is nothing to match against.
            cb.onResult(new Result(true, false));
        }
    }

    private void fail(String code, String msg) {
        Callback cb = pending;
        pending = null;
        if (cb != null) cb.onError(code, msg);
    }

    @Override public void close() {
        pending = null;
        main.removeCallbacksAndMessages(null);
        if (provider != null) provider.unbindAll();
        detector.close();
    }
}

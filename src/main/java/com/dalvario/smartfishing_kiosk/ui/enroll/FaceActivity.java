/*
 * Runs the face check of enrollment. It builds a face verifier: either a camera-backed liveness
 * detector once camera permission is held, or, when HwProvider.USE_REAL_FACE is false, a
 * provider-built verifier given the ID photo from the intent. Pressing capture runs the verifier
 * and posts its liveness and match flags with the kycRef extra to the kycFace endpoint. The result
 * either opens InfoActivity with all incoming extras or shows a retry dialog. The verifier field
 * is shared state: it is null until setup completes or after permission is refused, and it is
 * closed in onDestroy.
 */
package com.dalvario.smartfishing_kiosk.ui.enroll;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalvario.smartfishing_kiosk.R;
import com.dalvario.smartfishing_kiosk.hw.Hw;
import com.dalvario.smartfishing_kiosk.hw.HwProvider;
import com.dalvario.smartfishing_kiosk.hw.mlkit.MlKitFaceLiveness;
import com.dalvario.smartfishing_kiosk.network.ApiResponse;
import com.dalvario.smartfishing_kiosk.network.RetrofitClient;
import com.dalvario.smartfishing_kiosk.ui.Ui;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** 얼굴 인증 — CameraX 프리뷰 + 교체 가능한 FaceVerifier */
public class FaceActivity extends AppCompatActivity {
    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the camera
     * permission request.
     */
    private static final int REQ_CAMERA = 1001;
    private PreviewView preview;
    /**
     * Stays null until a verifier is built; capture() refuses to run while it is null.
     */
    private Hw.FaceVerifier faceVerifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face);
        Ui.header(this);
        preview = findViewById(R.id.preview_view);
        findViewById(R.id.btn_capture).setOnClickListener(v -> capture());
        // '건너뛰기' 버튼은 표시하지 않음
        findViewById(R.id.btn_skip).setVisibility(View.GONE);

        if (HwProvider.USE_REAL_FACE) {
            // The real verifier needs camera permission, so if it is not yet granted, setup is
            // deferred to onRequestPermissionsResult.
            if (hasCamera()) setupReal();
            else ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQ_CAMERA);
        } else {
            // 시뮬: 신분증 얼굴 사진(Base64)으로 검증기 구성
            String pic = getIntent().getStringExtra("idFaceImageBase64");
            // getStringExtra returns null when the ID photo extra is absent, and that value is
            // handed to the provider as is.
            faceVerifier = HwProvider.faceVerifier(this, preview, pic);
        }
    }

    /** 건너뛰기: 정보 확인으로 바로 이동 (현재 호출되지 않음) */
    private void onSkip(View v) { goInfo(); }

    private boolean hasCamera() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reached either directly from onCreate or from the permission result, so both paths end with
     * the same kind of verifier.
     */
    private void setupReal() { faceVerifier = new MlKitFaceLiveness(this, this, preview); }

    @Override
    public void onRequestPermissionsResult(int req, @NonNull String[] perms, @NonNull int[] results) {
        super.onRequestPermissionsResult(req, perms, results);
        if (req == REQ_CAMERA) {
            // Only the first result is checked because only the camera permission is requested. An
            // empty results array, as when the request is cancelled, counts as a refusal and
            // leaves faceVerifier null, so capture() shows the not-ready toast.
            if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) setupReal();
            else { Toast.makeText(this, "얼굴 인증을 위해 카메라 권한이 필요합니다. 권한 허용 후 다시 시도하세요.", Toast.LENGTH_LONG).show(); faceVerifier = null; }
        }
    }

    // 눈 깜빡임으로 라이브니스 확인 → 결과를 서버(kycFace)에 전송 → 성공 시 정보 확인, 아니면 재시도
    private void capture() {
        if (faceVerifier == null) { Toast.makeText(this, "카메라 준비 중입니다.", Toast.LENGTH_SHORT).show(); return; }
        ((TextView) findViewById(R.id.tv_status)).setText("화면을 보고 눈을 한 번 깜빡여주세요...");
        // The server call is made inside the verifier callback, so kycRef is read from the
        // launching intent at that moment. A verifier error skips the server and goes straight to
        // the retry dialog.
        faceVerifier.verify(new Hw.FaceVerifier.Callback() {
            @Override public void onResult(Hw.FaceVerifier.Result result) {
                Map<String,Object> body = new HashMap<>();
                body.put("kycRef", getIntent().getStringExtra("kycRef"));
                body.put("livenessYn", result.liveness ? "Y" : "N");
                body.put("matchYn", result.match ? "Y" : "N");
                RetrofitClient.api(FaceActivity.this).kycFace(body).enqueue(new Callback<ApiResponse>() {
                    @Override public void onResponse(Call<ApiResponse> c, Response<ApiResponse> r) {
                        // Success needs both the server's success flag and local liveness. A match
                        // of "N" does not block progress by itself: with liveness true, match
                        // false and server success, goInfo() still runs.
                        boolean ok = r.body() != null && r.body().isSuccess() && result.liveness;
                        if (ok) goInfo(); else retake();
                    }
                    @Override public void onFailure(Call<ApiResponse> c, Throwable t) {
                        Toast.makeText(FaceActivity.this, "통신 오류: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override public void onError(String code, String msg) { retake(); }
        });
    }

    private void retake() {
        // The result can arrive after the user has left the screen; showing a dialog on a
        // finishing or destroyed activity would fail, so the method returns early.
        if (isFinishing() || isDestroyed()) return;
        ((TextView) findViewById(R.id.tv_status)).setText("");
        // The retry button has no listener, so it only dismisses the dialog and the user presses
        // capture again.
        new AlertDialog.Builder(this).setMessage("다시 시도해주세요").setPositiveButton("재시도", null).show();
    }

    private void goInfo() {
        Intent i = new Intent(this, InfoActivity.class);
        // Forwards every incoming extra (phone, memberType, name, birthday and so on) so
        // InfoActivity can prefill its fields. This screen is not finished, so Back returns here.
        if (getIntent().getExtras() != null) i.putExtras(getIntent().getExtras());
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        // Releases the verifier; it is null when camera permission was refused.
        if (faceVerifier != null) faceVerifier.close();
        super.onDestroy();
    }
}

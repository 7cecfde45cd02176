/*
 * Captures a fingerprint for the finger chosen on the previous screen and registers it with the
 * backend. The scan button asks the Hw.Fingerprint device for a capture. On success, the Base64
 * template is posted with name, phone and fingerType, and a successful response opens
 * EnrollDoneActivity with the phone number and closes this screen. Capture errors show a dialog,
 * after which the user can scan again; the device handle is created in onCreate and closed in
 * onDestroy.
 */
package com.dalvario.smartfishing_kiosk.ui.enroll;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalvario.smartfishing_kiosk.R;
import com.dalvario.smartfishing_kiosk.hw.Hw;
import com.dalvario.smartfishing_kiosk.hw.HwProvider;
import com.dalvario.smartfishing_kiosk.network.ApiResponse;
import com.dalvario.smartfishing_kiosk.network.RetrofitClient;
import com.dalvario.smartfishing_kiosk.ui.Ui;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** 지문 등록 — 지문 인식 후 백엔드에 {template, fingerType} 등록 */
public class FingerprintActivity extends AppCompatActivity {
    /**
     * Device handle from HwProvider, created once per activity instance and reused by every scan.
     */
    private Hw.Fingerprint fp;
    /**
     * Read from the intent once in onCreate; name and phone come from InfoActivity and fingerType
     * from FingerSelectActivity.
     */
    private String fingerType, name, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);
        Ui.header(this);
        fingerType = getIntent().getStringExtra("fingerType");
        name = getIntent().getStringExtra("name");
        phone = getIntent().getStringExtra("phone");
        fp = HwProvider.fingerprint(this);
        findViewById(R.id.btn_scan).setOnClickListener(v -> capture());
    }

    private void capture() {
        ((TextView) findViewById(R.id.tv_status)).setText((name == null ? "" : name) + "님, 지문을 인식해주세요...");
        fp.capture(fingerType, new Hw.Fingerprint.Callback() {
            // The captured template is passed straight to register(); it is not kept in a field.
            @Override public void onCaptured(String base64) { register(base64); }
            @Override public void onError(String code, String msg) {
                // 인식 실패: '다시 인식해주세요\n([에러 메시지])' 알럿 + 재등록 버튼
                new AlertDialog.Builder(FingerprintActivity.this)
                        .setMessage("다시 인식해주세요\n(" + msg + ")")
                        .setPositiveButton("재등록", null).show();
            }
        });
    }

    private void register(String base64) {
        Map<String,Object> body = new HashMap<>();
        body.put("name", name); body.put("phone", phone);
        body.put("fingerType", fingerType); body.put("template", base64);
        RetrofitClient.api(this).registerFingerprint(body).enqueue(new Callback<ApiResponse>() {
            @Override public void onResponse(Call<ApiResponse> c, Response<ApiResponse> r) {
                // Only a non-null body with its success flag set counts as success. An HTTP error
                // response has a null body, so it shows the failure toast.
                if (r.body() != null && r.body().isSuccess()) {
                    startActivity(new Intent(FingerprintActivity.this, EnrollDoneActivity.class).putExtra("phone", phone));
                    // Finishing here means Back from the done screen does not return to scanning.
                    finish();
                } else Toast.makeText(FingerprintActivity.this, "지문 등록 실패", Toast.LENGTH_SHORT).show();
            }
            @Override public void onFailure(Call<ApiResponse> c, Throwable t) {
                Toast.makeText(FingerprintActivity.this, "통신 오류: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the reader when the screen goes away.
        if (fp != null) fp.close();
        super.onDestroy();
    }
}

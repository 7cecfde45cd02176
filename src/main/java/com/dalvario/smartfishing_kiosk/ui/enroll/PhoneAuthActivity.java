/*
 * Verifies the passenger's phone number in two server calls. request() sends the number so the
 * backend issues a code, and verify() posts the number with the typed code. A confirmed result
 * opens FaceActivity with memberType, phone and, when the server returns them, the stored name and
 * birth date. The phone field is read again on each call, so the number verified is whatever the
 * field holds at verify time; nothing requires request() to have run first.
 */
package com.dalvario.smartfishing_kiosk.ui.enroll;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.dalvario.smartfishing_kiosk.R;
import com.dalvario.smartfishing_kiosk.network.ApiResponse;
import com.dalvario.smartfishing_kiosk.network.RetrofitClient;
import com.dalvario.smartfishing_kiosk.ui.Ui;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** 본인 인증 — 휴대폰 번호 입력 → 인증번호 발송 → 인증번호 확인 */
public class PhoneAuthActivity extends AppCompatActivity {
    /**
     * Received from MemberTypeActivity and passed on unchanged.
     */
    private String memberType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_auth);
        Ui.header(this);
        memberType = getIntent().getStringExtra("memberType");

        findViewById(R.id.btn_request).setOnClickListener(v -> request());
        findViewById(R.id.btn_verify).setOnClickListener(v -> verify());
    }

    /**
     * Read fresh from the field on every button press.
     */
    private String phone() { return ((EditText) findViewById(R.id.et_phone)).getText().toString().trim(); }

    private void request() {
        String phone = phone();
        // Same ten-character minimum as InfoActivity; for example, "0101234567" passes.
        if (phone.length() < 10) { Toast.makeText(this, "휴대폰 번호를 확인해주세요.", Toast.LENGTH_SHORT).show(); return; }
        Map<String,Object> body = new HashMap<>(); body.put("phone", phone);
        RetrofitClient.api(this).phoneAuthRequest(body).enqueue(new Callback<ApiResponse>() {
            @Override public void onResponse(Call<ApiResponse> c, Response<ApiResponse> r) {
                if (r.body() != null && r.body().isSuccess()) {
                    // Stays empty unless the response data contains devCode, in which case that
                    // value is appended to the status text.
                    String dev = "";
                    if (r.body().data != null && r.body().data.isJsonObject() && r.body().data.getAsJsonObject().has("devCode"))
                        dev = " (dev: " + r.body().data.getAsJsonObject().get("devCode").getAsString() + ")";
                    ((TextView) findViewById(R.id.tv_status)).setText("인증번호를 발송했습니다." + dev);
                } else Toast.makeText(PhoneAuthActivity.this, "인증요청 실패", Toast.LENGTH_SHORT).show();
            }
            @Override public void onFailure(Call<ApiResponse> c, Throwable t) {
                Toast.makeText(PhoneAuthActivity.this, "통신 오류: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void verify() {
        String phone = phone();
        String code = ((EditText) findViewById(R.id.et_code)).getText().toString().trim();
        // verify() does not re-check the phone length; only an empty code is rejected locally.
        if (code.isEmpty()) { Toast.makeText(this, "인증번호를 입력해주세요.", Toast.LENGTH_SHORT).show(); return; }
        Map<String,Object> body = new HashMap<>(); body.put("phone", phone); body.put("code", code);
        RetrofitClient.api(this).phoneAuthVerify(body).enqueue(new Callback<ApiResponse>() {
            @Override public void onResponse(Call<ApiResponse> c, Response<ApiResponse> r) {
                // All four conditions must hold: a body, its success flag, object data, and
                // verified set to true. A success response without verified therefore shows the
                // mismatch toast.
                boolean ok = r.body() != null && r.body().isSuccess()
                        && r.body().data != null && r.body().data.isJsonObject()
                        && r.body().data.getAsJsonObject().has("verified")
                        && r.body().data.getAsJsonObject().get("verified").getAsBoolean();
                if (ok) {
                    // 다음: 얼굴 인증. 응답에 기존 이름/생년월일이 있으면 함께 전달
                    Intent i = new Intent(PhoneAuthActivity.this, FaceActivity.class);
                    i.putExtra("memberType", memberType);
                    i.putExtra("phone", phone);
                    // When ok is true, data has already been checked to be an object, so d is
                    // non-null on this path.
                    JsonObject d = r.body().data != null && r.body().data.isJsonObject() ? r.body().data.getAsJsonObject() : null;
                    if (d != null) {
                        // JSON nulls are skipped because getAsString fails on JsonNull. The
                        // server's birth field is stored under the "birthday" extra, which
                        // InfoActivity reads.
                        if (d.has("name") && !d.get("name").isJsonNull()) i.putExtra("name", d.get("name").getAsString());
                        if (d.has("birth") && !d.get("birth").isJsonNull()) i.putExtra("birthday", d.get("birth").getAsString());
                    }
                    // This screen stays on the stack, so Back from face verification returns here.
                    startActivity(i);
                } else Toast.makeText(PhoneAuthActivity.this, "인증번호가 일치하지 않습니다.", Toast.LENGTH_SHORT).show();
            }
            @Override public void onFailure(Call<ApiResponse> c, Throwable t) {
                Toast.makeText(PhoneAuthActivity.this, "통신 오류: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}

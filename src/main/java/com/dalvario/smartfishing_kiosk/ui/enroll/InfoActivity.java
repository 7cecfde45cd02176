/*
 * Confirms the passenger's details before biometric enrollment. Fields are prefilled from extras
 * passed along from phone and face verification, the user can edit them, and submit() posts them
 * as a boarding-info record. A successful response yields a bodiSeq, which is forwarded with name
 * and phone to finger selection. Any other outcome shows a toast and keeps the user on this screen
 * to try again.
 */
package com.dalvario.smartfishing_kiosk.ui.enroll;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

/** 정보 확인 — 이름/성별/생년월일, 주소, 휴대폰(편집 가능), 보호자, 약관 동의 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        Ui.header(this);

        // 이전 단계에서 넘어온 값 프리필
        setText(R.id.et_name, getIntent().getStringExtra("name"));
        setText(R.id.et_birth, getIntent().getStringExtra("birthday"));
        setText(R.id.et_address, getIntent().getStringExtra("address"));
        setText(R.id.et_phone, getIntent().getStringExtra("phone"));
        String gender = getIntent().getStringExtra("gender");
        // Any gender value other than "F" (case-insensitive), including null, selects male.
        if (gender != null && "F".equalsIgnoreCase(gender))
            ((RadioGroup) findViewById(R.id.rg_gender)).check(R.id.rb_female);
        else ((RadioGroup) findViewById(R.id.rg_gender)).check(R.id.rb_male);

        findViewById(R.id.btn_next).setOnClickListener(v -> submit());
    }

    private void setText(int id, String val) { if (val != null) ((EditText) findViewById(id)).setText(val); }
    /**
     * Trims whitespace, so a field containing only spaces counts as empty.
     */
    private String val(int id) { return ((EditText) findViewById(id)).getText().toString().trim(); }

    private void submit() {
        String name = val(R.id.et_name);
        String phone = val(R.id.et_phone);
        boolean agree = ((CheckBox) findViewById(R.id.cb_agree)).isChecked();
        // Name and phone are checked before the agreement box. The phone rule is length only:
        // "0101234567" (10 characters) passes, while a 9-character number is rejected.
        if (TextUtils.isEmpty(name) || phone.length() < 10) { Toast.makeText(this, "이름과 휴대폰 번호를 확인해주세요.", Toast.LENGTH_SHORT).show(); return; }
        if (!agree) { Toast.makeText(this, "약관에 동의해주세요.", Toast.LENGTH_SHORT).show(); return; }

        // Maps the selected radio button back to the same "F"/"M" codes that onCreate reads.
        String gender = ((RadioGroup) findViewById(R.id.rg_gender)).getCheckedRadioButtonId() == R.id.rb_female ? "F" : "M";

        Map<String, Object> body = new HashMap<>();
        // 탑승객 기본정보 등록
        body.put("name", name);
        body.put("birth", val(R.id.et_birth));
        body.put("gender", gender);
        body.put("mobile", phone);
        body.put("emergency", val(R.id.et_emergency));
        body.put("address", val(R.id.et_address));
        // docType and certificationYn come from the launching intent and are put as null when
        // absent.
        body.put("certificationType", getIntent().getStringExtra("docType"));
        body.put("certificationYn", getIntent().getStringExtra("certificationYn"));
        // The four consent flags are always sent as "y"; the single agree checkbox is the only
        // gate on submission.
        body.put("privacyYn", "y"); body.put("serviceYn", "y"); body.put("offerYn", "y"); body.put("verificYn", "y");

        RetrofitClient.api(this).createBoardinginfo(body).enqueue(new Callback<ApiResponse>() {
            @Override public void onResponse(@NonNull Call<ApiResponse> c, @NonNull Response<ApiResponse> r) {
                // The data must be a JSON object to read bodiSeq; any other shape is treated as a
                // failed registration.
                if (r.body() != null && r.body().isSuccess() && r.body().data != null && r.body().data.isJsonObject()) {
                    JsonObject d = r.body().data.getAsJsonObject();
                    // A missing bodiSeq becomes 0 instead of failing, so finger selection still
                    // opens.
                    long bodiSeq = d.has("bodiSeq") ? d.get("bodiSeq").getAsLong() : 0L;
                    // 다음: 손가락 선택 → 지문 등록
                    Intent i = new Intent(InfoActivity.this, FingerSelectActivity.class);
                    // Only these three values go forward; the earlier extras such as docType and
                    // memberType are not passed on.
                    i.putExtra("bodiSeq", bodiSeq); i.putExtra("name", name); i.putExtra("phone", phone);
                    startActivity(i);
                } else Toast.makeText(InfoActivity.this, "등록 실패", Toast.LENGTH_SHORT).show();
            }
            @Override public void onFailure(@NonNull Call<ApiResponse> c, @NonNull Throwable t) {
                Toast.makeText(InfoActivity.this, "통신 오류: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}

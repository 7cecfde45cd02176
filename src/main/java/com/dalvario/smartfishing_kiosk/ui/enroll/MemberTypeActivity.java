/*
 * First enrollment screen: three buttons each start phone authentication with a different
 * memberType code, which PhoneAuthActivity keeps and passes on to face verification.
 */
package com.dalvario.smartfishing_kiosk.ui.enroll;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvario.smartfishing_kiosk.R;
import com.dalvario.smartfishing_kiosk.ui.Ui;

/** 탑승객 유형 선택 — 19세 미만 / 19세 이상 / 외국인 */
public class MemberTypeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_type);
        Ui.header(this);

        findViewById(R.id.btn_under19).setOnClickListener(v -> next("under19"));
        findViewById(R.id.btn_over19).setOnClickListener(v -> next("over19"));
        findViewById(R.id.btn_foreign).setOnClickListener(v -> next("foreign"));
    }

    private void next(String memberType) {
        Intent i = new Intent(this, PhoneAuthActivity.class);
        // This intent carries only memberType and starts the chain of extras that later screens
        // add to.
        i.putExtra("memberType", memberType);
        startActivity(i);
    }
}

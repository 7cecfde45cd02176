/*
 * Start screen whose only wired control opens member-type selection.
 */
package com.dalvario.smartfishing_kiosk.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvario.smartfishing_kiosk.R;
import com.dalvario.smartfishing_kiosk.ui.enroll.MemberTypeActivity;

/** 홈 — 키오스크 시작 화면, 회원 등록으로 진입 */
public class HomeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // No intent flags are set here, so Home stays below the enrollment screens. The test
        // expects the done screen to return to it with CLEAR_TOP and SINGLE_TOP.
        findViewById(R.id.btn_enroll).setOnClickListener(v -> startActivity(new Intent(this, MemberTypeActivity.class)));
    }
}

/*
 * Final step of enrollment, reached after fingerprint registration with the phone number as an
 * intent extra. It offers two exits, and each starts a new screen and finishes this one. The
 * reserve path passes the phone number on to the ship list so reservation can continue for the
 * same passenger; the home path carries no extras.
 */
package com.dalvario.smartfishing_kiosk.ui.enroll;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvario.smartfishing_kiosk.R;
import com.dalvario.smartfishing_kiosk.ui.HomeActivity;
import com.dalvario.smartfishing_kiosk.ui.Ui;
import com.dalvario.smartfishing_kiosk.ui.reserve.ShipListActivity;

/** 등록 완료 — 예약 시작 또는 홈 */
public class EnrollDoneActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_done);
        Ui.header(this);

        String phone = getIntent().getStringExtra("phone");

        findViewById(R.id.btn_reserve).setOnClickListener(v -> {
            Intent i = new Intent(this, ShipListActivity.class);
            i.putExtra("phone", phone);
            // FLAG_ACTIVITY_CLEAR_TOP means that if a ShipListActivity is already in the task, the
            // activities above it are removed instead of a second copy being stacked.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i); finish();
        });
        findViewById(R.id.btn_home).setOnClickListener(v -> {
            Intent i = new Intent(this, HomeActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a HomeActivity already in the task, delivering the
            // intent to that instance instead of recreating it, and drops the screens above it.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i); finish();
        });
    }
}

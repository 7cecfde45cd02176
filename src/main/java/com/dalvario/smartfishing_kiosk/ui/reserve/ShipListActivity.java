/*
 * Shows which member is booking, taken from the phone extra, under the shared header.
 */
package com.dalvario.smartfishing_kiosk.ui.reserve;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvario.smartfishing_kiosk.R;
import com.dalvario.smartfishing_kiosk.ui.Ui;

/** 승선 예약 — 예약 흐름의 진입 화면, 등록한 회원의 휴대폰 번호로 시작 */
public class ShipListActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ship_list);
        // Ui.header needs the inflated layout, so it must come after setContentView. A missing
        // phone extra shows as the text null, because string concatenation renders null that way.
        Ui.header(this);
        ((TextView) findViewById(R.id.tv_phone)).setText("예약 회원: " + getIntent().getStringExtra("phone"));
    }
}

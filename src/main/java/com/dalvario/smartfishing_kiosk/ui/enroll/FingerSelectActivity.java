/*
 * Lets the user pick which finger to enroll. One button is created per FINGERS row, and each
 * button forwards the incoming extras plus that row's code to FingerprintActivity. Column 0 is the
 * code that reaches capture and registration; column 1 is only the button label.
 */
package com.dalvario.smartfishing_kiosk.ui.enroll;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvario.smartfishing_kiosk.R;
import com.dalvario.smartfishing_kiosk.ui.Ui;

/** 손가락 선택 — 10개 손가락 중 택1 → 지문 인식으로 이동 */
public class FingerSelectActivity extends AppCompatActivity {
    // {fingerType 코드, 버튼 표시 이름}
    private static final String[][] FINGERS = {
            {"rightThumb", "오른손 엄지"}, {"rightIndex", "오른손 검지"}, {"rightMiddle", "오른손 중지"},
            {"rightRing", "오른손 약지"}, {"rightLittle", "오른손 새끼"},
            {"leftThumb", "왼손 엄지"}, {"leftIndex", "왼손 검지"}, {"leftMiddle", "왼손 중지"},
            {"leftRing", "왼손 약지"}, {"leftLittle", "왼손 새끼"},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_select);
        Ui.header(this);

        LinearLayout container = findViewById(R.id.container);
        for (String[] f : FINGERS) {
            Button b = new Button(this);
            b.setText(f[1]);
            b.setTextSize(18);
            // The lambda captures its own row, so each button sends its own code; for example, the
            // first button sends "rightThumb".
            b.setOnClickListener(v -> next(f[0]));
            container.addView(b);
        }
    }

    private void next(String fingerType) {
        Intent i = new Intent(this, FingerprintActivity.class);
        // Carries bodiSeq, name and phone from InfoActivity forward, so the fingerprint is
        // registered for the same person.
        i.putExtras(getIntent().getExtras());
        i.putExtra("fingerType", fingerType);
        startActivity(i);
    }
}

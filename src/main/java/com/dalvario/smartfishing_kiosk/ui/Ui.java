package com.dalvario.smartfishing_kiosk.ui;

import android.app.Activity;

import com.dalvario.smartfishing_kiosk.R;

/** 화면 공통 — 각 레이아웃이 포함하는 헤더(layout/header) 설정 */
public final class Ui {
    private Ui() {}

    /**
     * Called right after setContentView: the back control closes the current screen, so the user
     * returns to the previous step.
     */
    public static void header(Activity a) {
        a.findViewById(R.id.btn_back).setOnClickListener(v -> a.finish());
    }
}

package com.dalvario.smartfishing_kiosk.network;

import com.google.gson.JsonElement;

/** 서버 공통 응답 — {"success": true/false, "data": ...} */
public class ApiResponse {
    private boolean success;
    /** An object, an array, a primitive or null, as each call answers. */
    public JsonElement data;

    public boolean isSuccess() { return success; }
}

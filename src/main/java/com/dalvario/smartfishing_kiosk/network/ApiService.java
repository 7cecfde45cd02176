/*
 * Declares the backend's five POST calls, each relative to the Retrofit base URL. Gson turns the
 * body map into a JSON object and the reply into ApiResponse, whose success flag and data the
 * caller checks.
 */
package com.dalvario.smartfishing_kiosk.network;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** 키오스크 백엔드 API — 각 요청은 화면이 만든 Map을 JSON 본문으로 전송 */
public interface ApiService {
    @POST("phoneAuthRequest") Call<ApiResponse> phoneAuthRequest(@Body Map<String, Object> body);
    @POST("phoneAuthVerify") Call<ApiResponse> phoneAuthVerify(@Body Map<String, Object> body);
    @POST("kycFace") Call<ApiResponse> kycFace(@Body Map<String, Object> body);
    @POST("createBoardinginfo") Call<ApiResponse> createBoardinginfo(@Body Map<String, Object> body);
    @POST("registerFingerprint") Call<ApiResponse> registerFingerprint(@Body Map<String, Object> body);
}

package com.dalvario.smartfishing_kiosk.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalvario.smartfishing_kiosk.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Retrofit 클라이언트 — 서버 주소는 문자열 리소스 api_base_url, 한 번 만들어 재사용 */
public final class RetrofitClient {
    private static ApiService api;

    private RetrofitClient() {}

    public static synchronized ApiService api(Context context) {
        if (api == null) {
            Handler main = new Handler(Looper.getMainLooper());
            // Callbacks run on the main thread, where the screens show toasts and start activities.
            api = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.api_base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(main::post)
                    .build()
                    .create(ApiService.class);
        }
        return api;
    }
}

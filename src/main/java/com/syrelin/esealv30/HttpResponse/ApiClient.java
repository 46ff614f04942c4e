package com.syrelin.esealv30.HttpResponse;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit that UserClient runs on. The backend's base URL is a setting: the system
 * property esealv30.base_url, which points at this machine unless it is set.
 */
public class ApiClient {

    public static final String BASE_URL_SETTING = "esealv30.base_url";
    private static final String DEFAULT_BASE_URL = "http://localhost:8080/";
    private static Retrofit retrofit;

    /**
     * The Retrofit is kept and rebuilt only when the setting names another base URL. Callbacks
     * run on the main thread, where the screens' callbacks touch their views.
     */
    public static synchronized Retrofit getClient() {
        String baseUrl = System.getProperty(BASE_URL_SETTING, DEFAULT_BASE_URL);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}

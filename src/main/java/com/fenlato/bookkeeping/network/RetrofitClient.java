/*
 * Lazily builds one OkHttp client with AuthInterceptor and one Retrofit instance with a Gson
 * converter, and exposes the ApiService proxy created from them.
 */
package com.fenlato.bookkeeping.network;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Process-wide Retrofit client. Every request is signed by AuthInterceptor, and callbacks run on
 * the main thread.
 */
public class RetrofitClient {
    /**
     * Read once, when the instance is built.
     */
    public static String BASE_URL = "https://app.example/";

    private static RetrofitClient instance;
    private final ApiService api;

    private RetrofitClient() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new AuthInterceptor())
                .build();
        // Callbacks are posted to this main-looper handler, so they may touch views directly.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Retrofit's baseUrl rejects a URL whose path does not end in /, so BASE_URL must keep its
        // trailing slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
        api = retrofit.create(ApiService.class);
    }

    /**
     * synchronized, so concurrent first calls build only one client.
     */
    public static synchronized RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public ApiService getApi() {
        return api;
    }
}

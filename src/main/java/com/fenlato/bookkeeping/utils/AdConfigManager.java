/*
 * Fetches the ad switch from the server and turns it into a boolean: the request is posted
 * asynchronously through RetrofitClient, and a reply whose examineStatus is 1 means show ads. The
 * result is saved in SharedPreferences and written to the static shouldShowAd field before the
 * callback fires. An HTTP error, an empty body, missing data or a network failure each fall back
 * to the saved value, which is false if nothing was ever stored.
 */
package com.fenlato.bookkeeping.utils;

import android.content.Context;
import android.util.Log;

import com.fenlato.bookkeeping.network.AdConfigResponse;
import com.fenlato.bookkeeping.network.RetrofitClient;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdConfigManager {
    private static final String TAG = "AdConfigManager";
    private static final String PREF_NAME = "AdConfigPrefs";
    private static final String KEY_SHOW_AD = "show_ad";

    
    public interface ConfigCallback {
        void onConfigFetched(boolean shouldShowAd);
    }

    /**
     * Every call sends the same fixed body; callback may be null, and context stays referenced by
     * the anonymous callback until the request finishes.
     */
    public static void fetchAdConfig(Context context, ConfigCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("version", "xiaomi");
        body.put("channelId", 1);
        body.put("project", "keep_accounts");

        RetrofitClient.getInstance().getApi().getAdConfig(body).enqueue(new Callback<AdConfigResponse>() {
            @Override
            public void onResponse(Call<AdConfigResponse> call, Response<AdConfigResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                    int status = response.body().data.examineStatus;
                    // Only status 1 shows ads
                    boolean show = (status == 1);
                    
                    Log.d(TAG, "Ad Config Fetched: show=" + show);
                    // The saved flag is what useCachedConfig reads later, so it always reflects
                    // the last successful fetch; apply() writes to disk in the background.
                    context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                            .edit().putBoolean(KEY_SHOW_AD, show).apply();
                    
                    shouldShowAd = show;
                    if (callback != null) callback.onConfigFetched(show);
                } else {
                    Log.e(TAG, "Ad Config Fetch Failed: Response Error");
                    // Fall back to the cached value (defaults to not showing ads)
                    useCachedConfig(context, callback);
                }
            }

            @Override
            public void onFailure(Call<AdConfigResponse> call, Throwable t) {
                Log.e(TAG, "Ad Config Fetch Failed: " + t.getMessage());
                useCachedConfig(context, callback);
            }
        });
    }

    /**
     * Reads the last saved flag, defaulting to false, and reports it exactly as a fresh result
     * would, including updating shouldShowAd.
     */
    private static void useCachedConfig(Context context, ConfigCallback callback) {
        boolean show = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_SHOW_AD, false);
        shouldShowAd = show;
        Log.d(TAG, "Using Cached Ad Config: show=" + show);
        if (callback != null) callback.onConfigFetched(show);
    }

    /**
     * Holds false until a fetch completes through either the success or the fallback path.
     */
    public static boolean shouldShowAd = false;
}

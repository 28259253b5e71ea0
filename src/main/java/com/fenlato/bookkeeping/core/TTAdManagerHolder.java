/*
 * Wraps the ad SDK's static entry points behind one-time setup. init builds a config and calls
 * TTAdSdk.init at most once per process. start runs only after that, and it forwards the SDK's
 * success or failure to a SplashActivity.ADCallBack. get hands out the SDK's ad manager. The flags
 * are static, so every caller shares them.
 */
package com.fenlato.bookkeeping.core;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.fenlato.bookkeeping.SplashActivity;

public class TTAdManagerHolder {
    private static final String TAG = "TTAdManagerHolder";
    /**
     * Set after the first init. Later init calls return early, and start does nothing while this
     * is false.
     */
    private static boolean sInit;
    private static boolean sStart;

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static void init(final Context context) {
        TTAdManagerHolder.doInit(context);
    }

    private static void doInit(Context context) {
        if (sInit) {
            return;
        }
        TTAdSdk.init(context, buildConfig(context));
        sInit = true;
    }

    public static void start(final Context context, SplashActivity.ADCallBack callBack) {
        if (!sInit) {
            return;
        }
        // The SDK's success is reported to the caller as onAdDismissed. A failure reports
        // onAdFailed and clears sStart.
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                callBack.onAdDismissed();
            }

            @Override
            public void fail(int code, String msg) {
                callBack.onAdFailed();
                sStart = false;
            }
        });
        sStart = true;
    }

    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .debug(false)
                .appName("多米记账")
                .useMediation(false)
                .allowShowNotify(true)
                .directDownloadNetworkType(4, 3)
                .supportMultiProcess(false)
                .build();
    }
}

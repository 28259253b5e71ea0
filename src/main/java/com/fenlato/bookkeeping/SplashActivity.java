/*
 * Launch screen that decides whether a splash ad runs before MainActivity opens. After a short
 * delay it shows a privacy dialog on first run, and only after the user agrees, or on later
 * launches, asks AdConfigManager whether ads are enabled. When they are, the ad manager is
 * initialised and started, and its dismissal callback triggers the splash ad request. A disabled
 * config, a failed start, and a failed ad load or render each go straight to MainActivity, while
 * rejecting the privacy dialog finishes this screen.
 */
package com.fenlato.bookkeeping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.fenlato.bookkeeping.core.TTAdManagerHolder;
import com.fenlato.bookkeeping.utils.AdConfigManager;
import com.fenlato.bookkeeping.utils.PrefUtils;
import com.fenlato.bookkeeping.utils.UIUtils;

import java.lang.ref.WeakReference;

public class SplashActivity extends BaseActivity {

    private TTAdNative mTTAdNative;
    /**
     * Set on load success; onSplashRenderSuccess attaches the interaction listener through this
     * field.
     */
    private CSJSplashAd mSplashAd;
    FrameLayout mSplashContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mSplashContainer = findViewById(R.id.splash_container);
        
        // delay 500ms to check privacy/init
        new Handler(Looper.getMainLooper()).postDelayed(this::checkPrivacy, 500);
    }

    /**
     * The first-run flag comes from PrefUtils and is cleared only when the user agrees.
     */
    private void checkPrivacy() {
        // Check First Run
        if (PrefUtils.isFirstRun(this)) {
            showPrivacyDialog();
        } else {
            checkAdConfig();
        }
    }

    private void showPrivacyDialog() {
        PrivacyDialog dialog = new PrivacyDialog();
        dialog.setListener(new PrivacyDialog.OnPrivacyActionListener() {
            @Override
            public void onAgree() {
                // Save flag
                PrefUtils.setFirstRun(getApplicationContext(), false);
                // Continue
                checkAdConfig();
            }

            @Override
            public void onReject() {
                finish();
            }
        });
        // Not cancelable, so the dialog can only be left through agree or reject.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "PrivacyDialog");
    }

    private void checkAdConfig() {
        AdConfigManager.fetchAdConfig(this, shouldShowAd -> {
            if (shouldShowAd) {
                TTAdManagerHolder.init(this);
                // The splash request waits until this start step reports back: a dismissal
                // continues to loadSplashAd, and a failure skips to MainActivity.
                TTAdManagerHolder.start(this, new ADCallBack() {
                    @Override
                    public void onAdDismissed() {
                        loadSplashAd();
                    }

                    @Override
                    public void onAdFailed() {
                        startMainActivity();
                    }
                });
            } else {
                startMainActivity();
            }
        });
    }

    /**
     * Clears any ad view, then finishes the splash after starting MainActivity so Back does not
     * return here; several callbacks can reach it.
     */
    final void startMainActivity() {
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        // 跳转至主页面
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    final void loadSplashAd() {
        //step2:创建TTAdNative对象,createAdNative(Context context) banner广告context需要传入Activity对象
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);

        //step3:创建开屏广告请求参数AdSlot
        float expressViewWidth = UIUtils.getScreenWidthDp(this);
        // The express size is given in dp and the image size in px, and both cover the full
        // screen.
        float expressViewHeight = UIUtils.px2dip(this,UIUtils.getScreenHeight(this));
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_SPLASH_CODE_ID")
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(UIUtils.getScreenWidthInPx(this), UIUtils.getScreenHeight(this))
                .build();
        //step4:请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
        if (mTTAdNative == null) {
            return;
        }

        // Created before the request and attached on render success; it holds the activity only
        // weakly.
        SplashAdListener listener = new SplashAdListener(this);

        // The final argument, 3000, is passed as the load timeout in milliseconds.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                if (ad == null) {
                    return;
                }
                mSplashAd = ad;
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                //开屏广告加载失败
                startMainActivity();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                // Attaches close handling through the ad kept from onSplashLoadSuccess, then
                // detaches the rendered view from any old parent and puts it alone in the
                // container.
                mSplashAd.setSplashAdListener(listener);
                View splashView = ad.getSplashView();
                UIUtils.removeFromParent(splashView);
                mSplashContainer.removeAllViews();
                mSplashContainer.addView(splashView);
            }

            //开屏广告渲染失败回调
            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                startMainActivity();
            }
        }, 3000);
    }

    /**
     * 开屏交互回调
     */
    public static class SplashAdListener implements CSJSplashAd.SplashAdListener {

        /**
         * Weak, so the listener does not keep a finished splash activity alive.
         */
        public WeakReference<Activity> mContextRef;

        public SplashAdListener(Activity context) {
            mContextRef = new WeakReference<>(context);
        }

        //广告关闭或用户点击跳过后，跳转主页面
        @Override
        public void onSplashAdClose(CSJSplashAd ad, int closeType) {
            goToMainActivity();
        }

        @Override
        public void onSplashAdClick(CSJSplashAd ad) {
        }

        @Override
        public void onSplashAdShow(CSJSplashAd ad) {
        }

        private void showToast(Context context, String msg) {
            if (context == null || TextUtils.isEmpty(msg)) {
                return;
            }
        }

        /**
         * Does nothing if the activity has already been collected; otherwise it opens MainActivity
         * and finishes the splash.
         */
        private void goToMainActivity() {
            if (mContextRef.get() == null) {
                return;
            }
            Intent intent = new Intent(mContextRef.get(), MainActivity.class);
            mContextRef.get().startActivity(intent);
            mContextRef.get().finish();
        }
    }

    /**
     * Outcome of the ad manager start step, which checkAdConfig uses to choose between requesting
     * the splash ad and skipping it.
     */
    public interface ADCallBack {
        void onAdDismissed();
        void onAdFailed();
    }
}

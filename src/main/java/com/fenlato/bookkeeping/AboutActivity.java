/*
 * Builds the about screen: a back button that closes it, the installed version name, and two rows
 * that open the privacy policy and user agreement pages in WebViewActivity, using the URLs held in
 * PrivacyDialog's fields.
 */
package com.fenlato.bookkeeping;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.fenlato.bookkeeping.web.WebViewActivity;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        try {
            // Flag 0 asks for the plain PackageInfo, and only versionName is read, so a version of
            // 1.0 shows as 版本 1.0.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_version)).setText("版本 " + version);
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed.
        }

        findViewById(R.id.row_privacy).setOnClickListener(v ->
                WebViewActivity.start(this, PrivacyDialog.privacy_policy_url, "隐私政策"));
        findViewById(R.id.row_agreement).setOnClickListener(v ->
                WebViewActivity.start(this, PrivacyDialog.user_agreement_url, "用户协议"));
    }
}

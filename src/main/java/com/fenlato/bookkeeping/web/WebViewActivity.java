/*
 * Opens a URL from an intent extra in a WebView under a title bar whose text comes from another
 * extra. start builds that intent, so callers do not need the extra keys.
 */
package com.fenlato.bookkeeping.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenlato.bookkeeping.BaseActivity;
import com.fenlato.bookkeeping.R;

/**
 * Shows one web page under a title bar.
 */
public class WebViewActivity extends BaseActivity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    /**
     * Packs the url and title under the two keys that onCreate reads back.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));

        WebView webView = findViewById(R.id.web_view);
        // Links inside the page open here rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // The page loads once, from the url extra, after the client is in place.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}

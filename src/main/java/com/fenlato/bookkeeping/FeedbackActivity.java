/*
 * Takes feedback text and hands it to a mail app through a mailto: SENDTO intent, with the app
 * name plus 意见反馈 as the subject, then closes.
 */
package com.fenlato.bookkeeping;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

/**
 * There is no feedback API: the text is handed to a mail app.
 */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        EditText etFeedback = findViewById(R.id.et_feedback);
        findViewById(R.id.btn_send).setOnClickListener(v -> {
            String text = etFeedback.getText().toString().trim();
            // Input that is only whitespace trims to empty and gets a toast instead of an intent.
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " 意见反馈");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(intent);
            // Finishes right after launching the mail app, so coming back from it does not land on
            // this screen.
            finish();
        });
    }
}

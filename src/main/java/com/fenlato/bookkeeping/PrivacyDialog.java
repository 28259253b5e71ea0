/*
 * Shows a bottom-sheet consent dialog. onViewCreated builds the notice text and turns the two
 * bracketed document titles into coloured links, each opening WebViewActivity with the matching
 * URL. It wires the agree and reject buttons to dismiss the sheet and then notify the listener set
 * through setListener. The sheet cannot be cancelled, so these two buttons are the only way to
 * close it.
 */
package com.fenlato.bookkeeping;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.fenlato.bookkeeping.web.WebViewActivity;

/**
 * 协议弹窗：说明文字中的《隐私政策》《用户协议》可点击打开 WebView，底部为同意/不同意按钮。
 * 弹窗不可取消，只能通过按钮关闭，结果通过回调处理。
 */
public class PrivacyDialog extends BottomSheetDialogFragment {

    /**
     * Public static fields read at tap time, so whatever value is assigned before a link is tapped
     * is the page that opens.
     */
    public static String privacy_policy_url = "https://app.example/period/book_privacy_agreement.html";
    public static String user_agreement_url = "https://app.example/period/book_user_agreement.html";

    public interface OnPrivacyActionListener {
        /**
         * 用户点击“同意”时调用。
         */
        void onAgree();
        /**
         * 用户点击“不同意”时调用。
         */
        void onReject();
    }

    /**
     * Kept only in this instance's field and not saved, so a dialog the system recreates has no
     * listener, and its buttons then only dismiss.
     */
    private OnPrivacyActionListener listener;

    /**
     * 设置弹窗动作监听器。
     * @param listener 监听器实例
     */
    public void setListener(OnPrivacyActionListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_privacy, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView tvPrivacy = view.findViewById(R.id.tv_privacy_content);
        // If the layout has no such view, the whole text setup is skipped and only the buttons are
        // wired.
        if (tvPrivacy != null) {
            // The app name from resources is inserted into the text, so the two titles are located
            // by search below rather than at fixed offsets.
            String rawText = "欢迎使用" + getString(R.string.app_name) + "！在您开始使用之前，请阅读并同意我们的《隐私政策》和《用户协议》。我们非常重视您的个人信息安全。我们承诺将按照法律法规要求，采取相应的安全保护措施来保护您的个人信息。";
            SpannableString spannableString = new SpannableString(rawText);

            // 从 colors.xml 中获取要作为可点击文字颜色的资源
            int clickableColor = ContextCompat.getColor(requireContext(), R.color.primary);

            // 处理“隐私政策”的点击
            int startIndex = rawText.indexOf("《隐私政策》");
            // indexOf returns the first match or -1, and on -1 no span is added. The range
            // includes the book-title brackets, e.g. a match at index k spans k to k + 6.
            if (startIndex != -1) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(clickableColor);
                int endIndex = startIndex + "《隐私政策》".length();
                spannableString.setSpan(colorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The colour span and the ClickableSpan share one range. SPAN_EXCLUSIVE_EXCLUSIVE
                // keeps any text inserted at either edge outside both spans.
                spannableString.setSpan(new ClickableSpan() {
                    @Override public void onClick(@NonNull View widget) {
                        WebViewActivity.start(getContext(), privacy_policy_url, "隐私政策");
                    }
                }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // 处理“用户协议”的点击
            int startIndexAgreement = rawText.indexOf("《用户协议》");
            // The second title gets its own new span objects, because setting an existing span
            // again would only move it to the new range.
            if (startIndexAgreement != -1) {
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(clickableColor);
                int endIndexAgreement = startIndexAgreement + "《用户协议》".length();
                spannableString.setSpan(colorSpan, startIndexAgreement, endIndexAgreement, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ClickableSpan() {
                    @Override public void onClick(@NonNull View widget) {
                        WebViewActivity.start(getContext(), user_agreement_url, "用户协议");
                    }
                }, startIndexAgreement, endIndexAgreement, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            tvPrivacy.setText(spannableString);
            // Without LinkMovementMethod the TextView would not pass taps on to the
            // ClickableSpans.
            tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        }

        Button btnAgree = view.findViewById(R.id.btn_agree);
        Button btnReject = view.findViewById(R.id.btn_reject);

        btnAgree.setOnClickListener(v -> {
            // The sheet is dismissed before the callback, so the listener runs while the dialog is
            // already closing; with no listener set, the button only dismisses.
            dismiss();
            if (listener != null) {
                listener.onAgree();
            }
        });

        btnReject.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onReject();
            }
        });

        // 必须点「同意」或「不同意」才能关闭，禁止点空白处/下滑关闭
        setCancelable(false);
    }

    /**
     * DialogFragment reads this theme when it builds the dialog, so the sheet's look comes from
     * BottomSheetDialogTheme.
     */
    @Override
    public int getTheme() {
        // 统一使用自定义主题
        return R.style.BottomSheetDialogTheme;
    }
}

/*
 * The consent dialog lives in AgreeFragment. It builds a message with two clickable titles, each
 * opening its page in SimpleWebActivity, and two buttons that post the answer on
 * AppMessageBus.defaultBus, where whoever listens decides what follows. The fragment is made
 * non-cancelable, so only the buttons close it.
 */
package com.jalvelio.webproject.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalvelio.webproject.Constants;
import com.jalvelio.webproject.activity.SimpleWebActivity;
import com.jalvelio.webproject.util.AppMessageBus;

/**
 * Asks for consent to the user agreement and the privacy policy (each opens in SimpleWebActivity); the answer
 * is posted on the shared bus as "userAgree" or "userNotAgree".
 */
public class UserAgreeDialog extends BaseDialog {
    public UserAgreeDialog(Activity activity) {
        dialogFragment = new AgreeFragment();
        // With cancelable false, back and taps outside do nothing, so the user must answer one way
        // or the other.
        dialogFragment.setCancelable(false);
    }

    public static class AgreeFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            SpannableStringBuilder text = new SpannableStringBuilder("请您阅读并同意");
            appendLink(text, "《用户协议》", Constants.url_xieyi);
            text.append("和");
            appendLink(text, "《隐私政策》", Constants.url_yinsi);
            text.append("，同意后才能使用本应用的服务。");
            TextView message = new TextView(requireContext());
            // This TextView takes the place of AlertDialog's own message view, so it needs its own
            // padding.
            message.setPadding(48, 32, 48, 0);
            message.setText(text);
            // Without LinkMovementMethod the ClickableSpans would get no clicks.
            message.setMovementMethod(LinkMovementMethod.getInstance());
            return new AlertDialog.Builder(requireContext())
                    .setTitle("用户协议和隐私政策")
                    .setView(message)
                    .setPositiveButton("同意", (dialog, which) -> AppMessageBus.defaultBus.post("userAgree"))
                    .setNegativeButton("不同意", (dialog, which) -> AppMessageBus.defaultBus.post("userNotAgree"))
                    .create();
        }

        private void appendLink(SpannableStringBuilder text, String label, final String url) {
            // The start is taken before appending, so the span covers exactly the label. With 7
            // characters already present and a 6-character label, it covers 7 to 13, and
            // EXCLUSIVE_EXCLUSIVE keeps later appended text out of it.
            int start = text.length();
            text.append(label);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    SimpleWebActivity.start(widget.getContext(), url);
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}

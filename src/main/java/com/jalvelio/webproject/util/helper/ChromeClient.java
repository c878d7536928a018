/*
 * Connects WebView chrome events from the com.tencent.smtt WebView to the app. File-chooser
 * requests go to a LegacyFileChooser together with the host that shows the picker, JavaScript
 * alerts become toasts, and console messages go to AppLog. The activity field is used as host
 * whenever it is non-null; otherwise the fragment given to the constructor is used. Each chooser
 * entry point stores its upload callback on the chooser before showing it, so the result returns
 * to the request that opened the picker.
 */
package com.jalvelio.webproject.util.helper;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evdetra.core.AppLog;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public final class ChromeClient extends WebChromeClient {
    private Activity activity;//如果这个为空的话,那么就用fragment
    private boolean initialized = false;
    private Fragment fragment;
    private LegacyFileChooser fileChooser;

    public ChromeClient(Fragment f, LegacyFileChooser fileChooser) {
        this.fileChooser = fileChooser;
        this.fragment = f;
        initialized = true;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        LegacyFileChooser chooser = fileChooser;
        Activity currentActivity = activity;
        Fragment currentFragment = fragment;
        // Only the multi-file callback is kept for this request and the single-file one is nulled,
        // so the chooser holds just this request's callback.
        chooser.uploadCallbacks = valueCallback;
        chooser.uploadCallback = null;
        if (currentActivity != null) {
            chooser.showChooser(currentActivity, fileChooserParams.isCaptureEnabled());
        } else if (currentFragment != null) {
            chooser.showChooser(currentFragment, fileChooserParams.isCaptureEnabled());
        }
        AppLog.log("fileChooserParams:" + fileChooserParams.getAcceptTypes() + "," + fileChooserParams.isCaptureEnabled());
        // Returning true tells the WebView that the callback will be invoked later by the chooser.
        return true;
    }

    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        Activity currentActivity = activity;
        if (currentActivity == null) {
            // When no activity is set, the toast uses the fragment's activity as its context.
            currentActivity = fragment.getActivity();
        }
        // String.valueOf turns a null message into the text "null" instead of passing null to the
        // toast.
        Toast.makeText(currentActivity, String.valueOf(message), Toast.LENGTH_SHORT).show();
        // Confirming right away lets the script's alert call return without waiting for a dialog,
        // and returning true keeps the default alert from showing.
        jsResult.confirm();
        return true;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage msg) {
        // Returning true marks the message as handled after it is written to AppLog.
        AppLog.log("client:" + msg.message() + ",line:" + msg.lineNumber() + ",id:" + msg.sourceId());
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        LegacyFileChooser chooser = fileChooser;
        Activity currentActivity = activity;
        Fragment currentFragment = fragment;
        chooser.uploadCallback = valueCallback;
        chooser.uploadCallbacks = null;
        if (currentActivity != null) {
            // A non-empty capture string turns on capture: "camera" gives true, while null or ""
            // gives false.
            chooser.showChooser(activity, !TextUtils.isEmpty(capture));
        } else if (currentFragment != null) {
            chooser.showChooser(fragment, !TextUtils.isEmpty(capture));
        }
    }
}

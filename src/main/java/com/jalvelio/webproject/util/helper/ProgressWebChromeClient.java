/*
 * Routes file-upload requests from a platform WebView (through the AgentWeb WebChromeClient) to a
 * FileChooser, and writes page console output to AppLog. Every entry point first stores its upload
 * callback on the chooser and clears the other kind. It then either starts video capture or shows
 * the normal chooser on the host, using the activity when one is set and the fragment otherwise.
 * The three openFileChooser overloads also store the accept type on the chooser before it is
 * consulted, so calls depend on that order.
 */
package com.jalvelio.webproject.util.helper;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.just.agentweb.WebChromeClient;
import com.evdetra.core.AppLog;

import java.util.Arrays;

public final class ProgressWebChromeClient extends WebChromeClient {
    private Activity activity;//如果这个为空的话,那么就用fragment
    private boolean initialized = false;
    private Fragment fragment;
    private FileChooser fileChooser;

    public ProgressWebChromeClient(Fragment f, FileChooser fileChooser) {
        this.fileChooser = fileChooser;
        this.fragment = f;
        initialized = true;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage msg) {
        AppLog.log("client:" + msg.message() + ",line:" + msg.lineNumber() + ",id:" + msg.sourceId());
        return true;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                           android.webkit.WebChromeClient.FileChooserParams fileChooserParams) {
        FileChooser chooser = fileChooser;
        Activity currentActivity = activity;
        Fragment currentFragment = fragment;
        // Only the array callback is left on the chooser, so the selection goes back to this
        // request.
        chooser.uploadCallbacks = filePathCallback;
        chooser.uploadCallback = null;
        // The host is passed as a plain Object because startVideoCapture accepts either an
        // activity or a fragment.
        Object host = currentActivity != null ? currentActivity : currentFragment;
        boolean handled = false;
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        if (acceptTypes != null) {
            boolean contains = false;
            // A single accept type containing "mp4", such as "video/mp4", is enough to switch to
            // video capture; a null array skips the check.
            for (String str : acceptTypes) {
                if (str.contains("mp4")) {
                    contains = true;
                }
            }
            if (contains) {
                chooser.startVideoCapture(host);
                handled = true;
            }
        }

        if (handled) {
            // The capture path returns early, so neither the chooser nor the log line below runs.
            return true;
        }

        if (activity != null) {
            chooser.showChooser(activity, fileChooserParams.isCaptureEnabled());
        } else if (fragment != null) {
            chooser.showChooser(fragment, fileChooserParams.isCaptureEnabled());
        }

        AppLog.log("fileChooserParams:" + Arrays.toString(fileChooserParams.getAcceptTypes()) + "," + fileChooserParams.isCaptureEnabled());
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback<Uri> valueCallback) {
        FileChooser chooser = fileChooser;
        Activity currentActivity = activity;
        Fragment currentFragment = fragment;
        chooser.uploadCallback = valueCallback;
        chooser.uploadCallbacks = null;
        // This overload receives no accept type, so a value left over from an earlier call is
        // cleared.
        chooser.acceptType = null;
        AppLog.log("openFileChooserNotAcceptType");
        if (currentActivity != null) {
            chooser.showChooser(activity, false);
        } else if (currentFragment != null) {
            chooser.showChooser(fragment, false);
        }
    }

    @Override
    public final void openFileChooser(ValueCallback valueCallback, String acceptType) {
        FileChooser chooser = fileChooser;
        Activity currentActivity = activity;
        Fragment currentFragment = fragment;
        chooser.uploadCallback = valueCallback;
        chooser.uploadCallbacks = null;
        // The accept type is set before tryVideoCapture runs, because that call receives only the
        // host.
        chooser.acceptType = acceptType;
        Object handler = currentActivity != null ? currentActivity : currentFragment;
        // When tryVideoCapture returns false, the normal chooser opens with capture off.
        if (!chooser.tryVideoCapture(handler)) {
            if (currentActivity != null) {
                chooser.showChooser(activity, false);
            } else if (currentFragment != null) {
                chooser.showChooser(fragment, false);
            }
        }
    }

    @Override
    public final void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        FileChooser chooser = fileChooser;
        Activity currentActivity = activity;
        Fragment currentFragment = fragment;
        chooser.uploadCallback = valueCallback;
        chooser.uploadCallbacks = null;
        chooser.acceptType = acceptType;
        Object handler = currentActivity != null ? currentActivity : currentFragment;
        if (!chooser.tryVideoCapture(handler)) {
            if (currentActivity != null) {
                // Capture is requested only for a non-empty capture string: "camera" gives true,
                // while null or "" gives false.
                chooser.showChooser(activity, !TextUtils.isEmpty(capture));
            } else if (currentFragment != null) {
                chooser.showChooser(fragment, !TextUtils.isEmpty(capture));
            }
        }
    }
}

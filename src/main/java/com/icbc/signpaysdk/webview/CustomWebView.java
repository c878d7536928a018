/*
 * handleJsInterface always returns false without reading its arguments or touching the
 * JsPromptResult; the constructor only passes the context on to WebView.
 */
package com.icbc.signpaysdk.webview;

import android.content.Context;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

/**
 * The pay kit's WebView. Prompts that carry a call to an object registered on this view are its
 * own; this kit registers none, so every prompt goes on to the chrome client's older handler.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public boolean handleJsInterface(WebView view, String url, String message, String defaultValue,
                                     JsPromptResult result) {
        return false;
    }
}

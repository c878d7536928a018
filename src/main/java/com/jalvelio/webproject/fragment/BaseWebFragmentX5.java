/*
 * Offers the same "android" bridge as BaseWebFragment but on the X5 WebView, and always loads
 * HOME_URL. Here the fragment builds the script calls itself through callJs, which serves both as
 * the bridge's jsEventBridge and as the onAndroid notice after each page. LegacyFileChooser keeps
 * the page's upload callbacks and the camera path, and onActivityResult completes them with the
 * chosen file.
 */
package com.jalvelio.webproject.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.jalvelio.libztoolandroidsup.permission.PermissionRequester;
import com.jalvelio.webproject.util.AndroidJsObject;
import com.jalvelio.webproject.util.helper.ChromeClient;
import com.jalvelio.webproject.util.helper.LegacyFileChooser;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.io.File;

/**
 * Hosts the web page in the X5 web view, with the bridge registered as "android".
 */
public class BaseWebFragmentX5 extends Fragment {
    public WebView webView;
    /** Set by the page (handleBack): the page handles the back key itself. */
    public boolean pageHandlesBack;
    public AndroidJsObject jsObject;
    private PermissionRequester permissionRequester;
    private LegacyFileChooser fileChooser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        permissionRequester = new PermissionRequester(this);
        fileChooser = new LegacyFileChooser(permissionRequester);
        jsObject = new AndroidJsObject(this, permissionRequester);
        // The bridge's events go through callJs on this WebView, since there is no AgentWeb here.
        jsObject.jsEventBridge = this::callJs;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                callJs("onAndroid");
            }
        });
        webView.setWebChromeClient(new ChromeClient(this, fileChooser));
        webView.addJavascriptInterface(jsObject, "android");
        webView.loadUrl(BaseWebFragment.HOME_URL);
    }

    private void callJs(String function, String... args) {
        // Builds function("a","b"): each argument is quoted and escaped by JSONObject.quote, so
        // quotes or newlines can't break the script. For example, callJs("f", "x", "a\"b") gives
        // f("x","a\"b"), and no arguments give f().
        StringBuilder script = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            script.append(i > 0 ? "," : "").append(JSONObject.quote(args[i]));
        }
        final String js = script.append(')').toString();
        // post moves evaluation onto the view's thread, since callJs can be reached from the
        // bridge's calls; the script's result is ignored.
        webView.post(() -> webView.evaluateJavascript(js, null));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /** The file chooser's answer (1025 a picked file, 1026 a photo taken) goes back to the page. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are not the chooser's and are left alone.
        if (requestCode != 1025 && requestCode != 1026) {
            return;
        }
        Uri uri = null;
        if (resultCode == Activity.RESULT_OK) {
            // A photo is read from the path the chooser set, not from data, while a picked file
            // takes data's Uri. Any result that isn't OK leaves uri null.
            uri = requestCode == 1026 ? Uri.fromFile(new File(fileChooser.cameraPath)) : data == null ? null : data.getData();
        }
        // Both callback kinds are answered and then cleared, so one result is never delivered
        // twice. Null is still delivered on cancel, because until a callback gets a value the page
        // can't open the chooser again.
        if (fileChooser.uploadCallbacks != null) {
            fileChooser.uploadCallbacks.onReceiveValue(uri == null ? null : new Uri[]{uri});
            fileChooser.uploadCallbacks = null;
        }
        if (fileChooser.uploadCallback != null) {
            fileChooser.uploadCallback.onReceiveValue(uri);
            fileChooser.uploadCallback = null;
        }
    }
}

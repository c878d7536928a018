/*
 * Sets the page up in onViewCreated: a permission requester shared by the file chooser and the
 * AndroidJsObject bridge, then an AgentWeb placed in the empty LinearLayout from onCreateView,
 * loading firstUrl(). The page calls into Java through "android", and Java calls back into the
 * page through JsBridgeCallback, which wraps the built agentWeb. onBackKey decides where the back
 * key goes, and permission and activity results are passed on to the helpers that wait for them.
 */
package com.jalvelio.webproject.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.jalvelio.libztoolandroidsup.permission.PermissionRequester;
import com.jalvelio.webproject.MainActivity;
import com.jalvelio.webproject.util.AndroidJsObject;
import com.jalvelio.webproject.util.bridge.JsBridgeCallback;
import com.jalvelio.webproject.util.helper.FileChooser;
import com.jalvelio.webproject.util.helper.ProgressWebChromeClient;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebViewClient;

/**
 * Hosts the web page in an AgentWeb view, with the bridge registered as "android"; each finished page gets
 * onAndroid() so it knows the bridge is there.
 */
public class BaseWebFragment extends Fragment {
    public static final String HOME_URL = "http://app.example/mobile";

    public AgentWeb agentWeb;
    /** Set by the page (handleBack): the page handles the back key itself. */
    public boolean pageHandlesBack;
    public AndroidJsObject jsObject;
    private PermissionRequester permissionRequester;
    private FileChooser fileChooser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty vertical layout; AgentWeb adds its own view into it in onViewCreated.
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        permissionRequester = new PermissionRequester(this);
        fileChooser = new FileChooser(permissionRequester);
        jsObject = new AndroidJsObject(this, permissionRequester);
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(Color.argb(0, 0, 0, 0), 0)
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView webView, String url) {
                        super.onPageFinished(webView, url);
                        // Runs for each finished page load, so every new page is told the bridge
                        // is there.
                        agentWeb.getJsAccessEntrace().quickCallJs("onAndroid");
                    }
                })
                .setWebChromeClient(new ProgressWebChromeClient(this, fileChooser))
                .addJavascriptInterface("android", jsObject)
                .createAgentWeb()
                .ready()
                .go(firstUrl());
        // Set only here because JsBridgeCallback wraps the agentWeb built just above.
        jsObject.jsEventBridge = new JsBridgeCallback(agentWeb);
    }

    /** The page loaded when the view is made; null loads nothing yet. */
    protected String firstUrl() {
        return HOME_URL;
    }

    /** The page is ready: the splash can go. */
    public void onReady() {
        // Only a MainActivity host has a splash to hide; any other host is left as it is.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideSplash();
        }
    }

    public void goBack() {
        WebView webView = agentWeb.getWebCreator().getWebView();
        // At the start of the history nothing happens.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    /** The back key: to the page when it handles it, out of the app on a home page, else back in the page. */
    public boolean onBackKey(KeyEvent event) {
        // pageHandlesBack comes first: the key goes to the page's leftBack() and is marked as
        // used.
        if (pageHandlesBack) {
            agentWeb.getJsAccessEntrace().quickCallJs("leftBack");
            return true;
        }
        String url = agentWeb.getWebCreator().getWebView().getUrl();
        // The three home addresses are HOME_URL itself and its "/#/workbench" and "/#/login"
        // routes. A back press on any of them finishes the activity instead of going back, while
        // one on any other route goes back in the history.
        if ((HOME_URL + "/#/workbench").equals(url) || (HOME_URL + "/#/login").equals(url) || HOME_URL.equals(url)) {
            getActivity().finish();
            return true;
        }
        // Otherwise AgentWeb handles the key, and its boolean is passed on to say whether the key
        // was used.
        return agentWeb.handleKeyEvent(KeyEvent.KEYCODE_BACK, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionRequester gets results only through this forward, so the file chooser and the
        // bridge waiting on permissions depend on it.
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // File chooser picks come back here and are handed on together with this fragment.
        fileChooser.onActivityResult(requestCode, resultCode, data, this);
    }
}

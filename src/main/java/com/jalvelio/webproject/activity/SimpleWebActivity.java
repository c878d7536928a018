/*
 * Shows the single page whose address comes in the KEY_URL extra, with JavaScript turned on.
 * start() builds the intent with that extra, so callers only pass the address.
 */
package com.jalvelio.webproject.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xfd365.nongshop.R;

/**
 * Shows one web page, such as the user agreement or the privacy policy.
 */
public class SimpleWebActivity extends AppCompatActivity {
    public static final String KEY_URL = "url";

    @BindView(R.id.webView)
    WebView webView;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, SimpleWebActivity.class);
        intent.putExtra(KEY_URL, url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_web);
        ButterKnife.bind(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps clicked links loading inside this WebView instead of handing
        // them to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }
}

/*
 * Behaves as a plain WebViewClient; its one override only forwards onPageFinished to super.
 */
package com.icbc.signpaysdk.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ICBCWebViewClient extends WebViewClient
{
  public ICBCWebViewClient()
  {
  }

  public void onPageFinished(WebView view, String url)
  {
    super.onPageFinished(view, url);
  }
}

// Stand-in for AgentWeb's WebViewClient (com.just.agentweb, not served): the system client under the library's name.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}

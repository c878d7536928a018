// Test-scope host: the web page inside the app's WebView. Robolectric's WebView runs no script, so this shadow
// plays the page: every url the app loads, or the page goes to, finishes loading (the app's WebViewClient hears
// onPageStarted and onPageFinished) and is kept in the WebView's history, which goBack walks back, loading the page
// before; the object the app registers as "android" is kept for the page's calls, and every script the app
// evaluates in the page is recorded, in order, in PageHost's log.
package standin.page;

import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class PageShadow extends ShadowWebView {
    @RealObject
    private WebView webView;

    @Override
    @Implementation
    protected void loadUrl(final String url) {
        super.loadUrl(url);
        // a script run in the page ("javascript:...") is no page of its history
        if (!url.startsWith("javascript:")) pushEntryToHistory(url);
        show(url);
    }

    /** The page goes to this url itself (a link the user follows): unless the app's WebViewClient takes it, it loads. */
    public void follow(String url) {
        WebViewClient client = getWebViewClient();
        // Only the url form of shouldOverrideUrlLoading is asked here. A real WebView on newer
        // Android asks the WebResourceRequest form, so a client that overrides only that form is
        // never consulted in this stub.
        if (client != null && client.shouldOverrideUrlLoading(webView, url)) return;
        pushEntryToHistory(url);
        show(url);
    }

    @Override
    @Implementation
    protected void goBack() {
        if (!canGoBack()) return;
        super.goBack();
        show(getUrl());
    }

    private void show(final String url) {
        PageHost.log("load> " + url);
        webView.post(() -> {
            WebViewClient client = getWebViewClient();
            if (client != null) {
                client.onPageStarted(webView, url, null);
                client.onPageFinished(webView, url);
            }
        });
    }

    @Override
    @Implementation
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        PageHost.bridges.add(new Object[]{webView, object});
        if ("android".equals(name)) {
            PageHost.bridge = object;
            PageHost.page = webView;
        }
    }

    @Override
    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        PageHost.log("page> " + script);
    }
}

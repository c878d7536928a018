/*
 * Binds the one WebView in a SimpleWebActivity's layout to its webView field. unbind clears that
 * field and the activity reference, and throws if it is called a second time.
 */
package com.jalvelio.webproject.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.xfd365.nongshop.R;

public class SimpleWebActivity_ViewBinding implements Unbinder {
    private SimpleWebActivity activity;

    public SimpleWebActivity_ViewBinding(SimpleWebActivity activity, View rootView) {
        this.activity = activity;
        // Throws IllegalStateException if the id is absent or is not a WebView.
        activity.webView = Utils.findRequiredViewAsType(rootView, R.id.webView, "field 'webView'", WebView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        SimpleWebActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;
        activity.webView = null;
    }
}

/*
 * Each getIndicatorView call builds a new indeterminate platform ProgressBar from the context kept
 * at construction, so each caller owns and places its own spinner.
 */
package com.icbc.signpaysdk.view;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

/**
 * The loading indicator shown over the pay kit's WebView.
 */
public class IndicatorView {
    private final Context context;

    public IndicatorView(Context context) {
        this.context = context;
    }

    public View getIndicatorView() {
        return new ProgressBar(context);
    }
}

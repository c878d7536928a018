/*
 * Builds in code a full-screen view tree whose one FrameLayout stacks three children: a
 * CustomWebView with scrollbars off, a transparent overlay that centers the view from
 * IndicatorView, and a second transparent layer that starts GONE. FrameLayout draws children in
 * the order they were added, so each later layer covers the earlier ones and the page lies beneath
 * the indicator. Each call returns a new tree built from the stored context.
 */
package com.icbc.signpaysdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.icbc.signpaysdk.webview.CustomWebView;

public class WebViewLayout {
    /**
     * Kept for as long as this helper lives, so an Activity passed in stays reachable for that
     * long.
     */
    Context context;

    public WebViewLayout(Context context) {
        this.context = context;
    }

    public LinearLayout getWebViewLayout() {
        LinearLayout rootLayout = new LinearLayout(this.context);
        rootLayout.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout contentFrame = new FrameLayout(this.context);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameParams.gravity = Gravity.FILL_VERTICAL;
        contentFrame.setLayoutParams(frameParams);
        // The colour has zero alpha, so the frame itself is fully transparent.
        contentFrame.setBackgroundColor(Color.parseColor("#00000000"));
        CustomWebView webView = new CustomWebView(this.context);
        ViewGroup.LayoutParams webViewParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setLayoutParams(webViewParams);
        LinearLayout indicatorLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        indicatorParams.weight = 1.0F;
        indicatorLayout.setLayoutParams(indicatorParams);
        indicatorLayout.setBackgroundColor(Color.parseColor("#00000000"));
        // Because it is clickable and focusable, this overlay takes taps and key focus while it is
        // visible, and they do not reach the web view beneath it.
        indicatorLayout.setClickable(true);
        indicatorLayout.setFocusable(true);
        indicatorLayout.setFocusableInTouchMode(true);
        // The indicator sits in the middle of the overlay.
        indicatorLayout.setGravity(Gravity.CENTER);
        indicatorLayout.setOrientation(112);
        indicatorLayout.setVisibility(View.VISIBLE);
        IndicatorView indicatorView = new IndicatorView(this.context);
        View indicator = indicatorView.getIndicatorView();
        indicatorLayout.addView(indicator);
        LinearLayout hiddenLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams hiddenParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        hiddenParams.weight = 1.0F;
        hiddenLayout.setLayoutParams(hiddenParams);
        hiddenLayout.setBackgroundColor(Color.parseColor("#00000000"));
        // It absorbs input the same way as the indicator overlay, but only once it is switched out
        // of GONE.
        hiddenLayout.setClickable(true);
        hiddenLayout.setFocusable(true);
        hiddenLayout.setFocusableInTouchMode(true);
        hiddenLayout.setGravity(Gravity.CENTER);
        hiddenLayout.setOrientation(112);
        // The layer takes no space and no touches until it is made visible.
        hiddenLayout.setVisibility(View.GONE);
        // The order of addView calls sets both drawing order and child index: the web view is 0,
        // the indicator overlay 1 and the hidden layer 2, and higher indices are drawn on top.
        contentFrame.addView(webView);
        contentFrame.addView(indicatorLayout);
        contentFrame.addView(hiddenLayout);
        rootLayout.addView(contentFrame);
        return rootLayout;
    }
}

/*
 * Forces a square shape by measuring with the width constraint in both directions.
 */
package com.dorsaza.synthpayplugin.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A LinearLayout as tall as it is wide (the amount keypad).
 */
public class SquareLinearLayout extends LinearLayout {

    public SquareLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored: with a width of exactly 300 px, the layout also
        // measures 300 px tall.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}

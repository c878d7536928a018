/*
 * Converts dp to whole pixels with rounding: 10 dp at density 2.75 is 27.5, which gives 28 px.
 */
package com.dorsaza.synthpayplugin.util;

import android.content.Context;

/**
 * Screen-size conversions for the views the plug-in builds in code.
 */
public class DeviceUtil {

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

/*
 * One setup step for activities: setup, init and apply are the same call, each setting a light
 * status bar.
 */
package com.jalvelio.webproject.util;

import android.app.Activity;

/**
 * 界面创建时（setContentView 之前）的统一设置：浅色状态栏
 */
public final class ActivityHelper {

    public static void setup(Activity activity) {
        StatusBarUtil.setLightStatusBar(activity);
    }

    public static void init(Activity activity) {
        setup(activity);
    }

    public static void apply(Activity activity) {
        setup(activity);
    }
}

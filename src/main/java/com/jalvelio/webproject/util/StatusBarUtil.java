/*
 * Sets the status bar to draw content suited to a light background. From API 23 it adds the
 * platform flag SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. On API 21 and 22 it asks
 * PrinterChecker.getPhoneType() and, for the MIUI and Flyme cases, sets a vendor window flag
 * through reflection. Below API 21, and for any other phone type, nothing changes.
 */
package com.jalvelio.webproject.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class StatusBarUtil {

    public static void setLightStatusBar(Context context) {
        // The cast needs an Activity; any other Context throws ClassCastException.
        Activity activity = (Activity) context;
        Window window = activity.getWindow();
        applyLightStatusBar(window);
    }

    private static void applyLightStatusBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            // OR-ing keeps every system UI flag already set on the decor view.
            int systemUi = decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(systemUi);
            // Returning here means the vendor branches run only below API 23.
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            switch (PrinterChecker.getPhoneType()) {
                case MIUI: {
                    setMiuiDarkMode(window);
                    break;
                }
                case Flyme: {
                    setFlymeDarkMode(window);
                    break;
                }
                default:
                    break;
            }
        }
    }

    private static void setMiuiDarkMode(Window window) {
        try {
            Class cls = window.getClass();
            // The class and its constant are looked up by name. Where they do not exist, the
            // exception is caught and only printed, and the window is left as it was.
            Class layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParamsClass);
            Method setExtraFlags = cls.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE);
            setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setFlymeDarkMode(Window window) {
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                // setAccessible allows reading fields that may be non-public. The flag constant is
                // static, hence getInt(null), while meizuFlags is read from this window's own
                // params.
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                value |= bit;
                meizuFlags.setInt(lp, value);
                // Changes made to lp take effect only once they are passed back through
                // setAttributes.
                window.setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

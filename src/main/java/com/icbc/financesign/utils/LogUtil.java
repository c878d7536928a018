/*
 * Wraps android.util.Log under one fixed tag and drops every message unless isTestLog is true.
 */
package com.icbc.financesign.utils;

import android.util.Log;

import com.icbc.financesign.application.FinanceApplication;

public class LogUtil {

    private static String Tag = "SIGNSDK";

    /**
     * Read once, from FinanceApplication, when the class loads; being public and non-final, it can
     * be changed later to switch logging.
     */
    public static boolean isTestLog = FinanceApplication.getInstance().isTestLog();

    private LogUtil() {
    }

    public static void d(String msg) {
        if (isTestLog)
            Log.d(Tag, msg);
    }

    public static void i(String msg) {
        if (isTestLog)
            Log.i(Tag, msg);
    }

    public static void w(String msg) {
        if (isTestLog)
            Log.w(Tag, msg);
    }

    public static void e(String msg) {
        if (isTestLog)
            Log.e(Tag, msg);
    }
}

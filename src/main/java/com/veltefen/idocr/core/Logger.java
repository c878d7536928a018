/*
 * Levels 0 to 5 are plain ints: MAIN and above go out as info, lower ones as debug. logEnabled and
 * logCallback are public static fields set from outside and read on whichever thread logs.
 */
package com.veltefen.idocr.core;

import android.util.Log;

import com.veltefen.idocr.sdk.listener.EidLogCallBack;

/**
 * The SDK's log: every line goes to android.util.Log at its level, and, once logging is enabled,
 * to the caller's log callback.
 */
public class Logger {
    public static final int DEBUG = 0;
    public static final int INFO = 1;
    public static final int DETAIL = 2;
    public static final int MAIN = 3;
    public static final int LEVEL_NORMAL = 4;
    public static final int LEVEL_IMPORTANT = 5;

    public static final String TAG = "VelteFenSdk";

    public static boolean logEnabled;
    public static EidLogCallBack logCallback;

    public static void log(String msg, int level) {
        // LEVEL_NORMAL and LEVEL_IMPORTANT also log at info, so Logcat cannot tell levels 3, 4 and
        // 5 apart.
        if (level >= MAIN) {
            Log.i(TAG, msg);
        } else {
            Log.d(TAG, msg);
        }
        // Read once into a local so that a callback cleared by another thread between the check
        // and the call cannot cause a NullPointerException.
        EidLogCallBack callback = logCallback;
        if (logEnabled && callback != null) {
            callback.onLog(msg);
        }
    }

    public static void logError(Throwable e) {
        // Logs the full stack trace as one message at LEVEL_IMPORTANT.
        log(Log.getStackTraceString(e), LEVEL_IMPORTANT);
    }
}

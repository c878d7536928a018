/*
 * Gates all library logging behind one static switch, writing to Android's log under a single tag
 * at info, debug or warning level.
 */
package cn.zenmerel.uartlib.util;

import android.util.Log;

/**
 * The library's log; WCHUARTManager.setDebug switches it on and off.
 */
public class Logger {

    private static final String TAG = "uartlib";

    /**
     * Volatile so that a change made by setDebug on one thread is seen by logging on others.
     */
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void log(String message) {
        if (enabled) Log.i(TAG, message);
    }

    public static void debug(String message) {
        if (enabled) Log.d(TAG, message);
    }

    public static void warn(String message) {
        if (enabled) Log.w(TAG, message);
    }
}

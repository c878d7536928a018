/*
 * Static wrapper over android.util.Log that turns null messages into "null" and chooses the tag
 * once, when the class loads. If the "appinterface-v2" tag is loggable at DEBUG, every call
 * instead uses a tag built from the caller's file name, line number and method. Only i splits
 * messages longer than 4000 characters into chunks, and logs each chunk as its own entry.
 */
package com.garvanex.update;

import android.util.Log;

public final class MyLog {
    public static final String TAG = "appinterface-v2";
    /**
     * Evaluated a single time at class initialisation, so changing the tag's log level later has
     * no effect until the process restarts.
     */
    private static final boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);

    public static void d(String msg) {
        Log.d(DEBUG ? getFileLineMethod() : TAG, msg == null ? "null" : msg);
    }

    public static void e(String msg) {
        Log.e(DEBUG ? getFileLineMethod() : TAG, msg == null ? "null" : msg);
    }

    public static void v(String msg) {
        Log.v(DEBUG ? getFileLineMethod() : TAG, msg == null ? "null" : msg);
    }

    public static void w(String msg) {
        Log.w(DEBUG ? getFileLineMethod() : TAG, msg == null ? "null" : msg);
    }

    public static void i(String msg) {
        if (msg == null) msg = "null";
        if (DEBUG) {
            // Messages up to 4000 characters go out whole; longer ones are split by getLogs.
            if (msg.length() <= 4000) {
                Log.i(getFileLineMethod(), msg);
            } else {
                String[] logs = getLogs(msg);
                if (logs != null) {
                    for (String log : logs) {
                        // The last chunk can be null when the length is an exact multiple of 4000,
                        // so null entries are skipped.
                        if (log != null)
                            Log.i(getFileLineMethod(), log);
                    }
                }
            }
        } else {
            if (msg.length() <= 4000) {
                Log.i(TAG, msg);
            } else {
                String[] logs = getLogs(msg);
                if (logs != null) {
                    for (String log : logs) {
                        if (log != null)
                            Log.i(TAG, log);
                    }
                }
            }
        }
    }

    private static String getFileLineMethod() {
        // Index 0 is this method and index 1 is the MyLog method that called it, so index 2 is the
        // code that called MyLog.
        StackTraceElement traceElement = ((new Exception()).getStackTrace())[2];
        StringBuffer toStringBuffer = new StringBuffer(TAG + " : ")
                .append(traceElement.getFileName()).append(" | ")
                .append(traceElement.getLineNumber()).append(" | ")
                .append(traceElement.getMethodName()).append("() ");
        return toStringBuffer.toString();
    }

    private static String[] getLogs(String msg) {
        if (msg == null || msg.isEmpty()) {
            return new String[]{"null"};
        }
        // One slot per full 4000-character block plus one: 9000 characters give 3 slots, filled
        // with [0,4000) and [4000,8000) by the loop and [8000,9000) below.
        String[] logs = new String[msg.length() / 4000 + 1];
        int offset = 0;
        for (int i = 1; i < logs.length; i++) {
            int end = i * 4000;
            logs[i - 1] = msg.substring(offset, end);
            offset = end;
        }
        // For 8000 characters the remainder is 0, so the third of the 3 slots stays null.
        int index = msg.length() % 4000;
        if (index > 0) {
            logs[logs.length - 1] = msg.substring(offset, index + offset);
        }
        return logs;
    }
}

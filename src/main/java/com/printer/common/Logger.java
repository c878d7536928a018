package com.printer.common;

import android.util.Log;

public final class Logger {

    public static void log(String tag, String msg) {
        Log.d("Printer" + tag, msg);
    }

    public static void debug(String msg) {
        Log.d("Printer", msg);
    }
}

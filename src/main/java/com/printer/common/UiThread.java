package com.printer.common;

import android.os.Handler;
import android.os.Looper;

public final class UiThread {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }
}

// Stand-in for the Baidu location SDK's internal log manager (not served by any registry): writes to logcat.
package com.baidu.location.core;

import android.util.Log;

public final class LogManager {
    private static final LogManager instance = new LogManager();

    public static LogManager getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.d("BDLocation", message);
    }
}

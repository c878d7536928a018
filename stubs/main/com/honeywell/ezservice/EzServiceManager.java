package com.honeywell.ezservice;

import android.content.Context;

/**
 * Stand-in for a scanner vendor's device service: connects at once and gives this host's fixed
 * serial.
 */
public class EzServiceManager {
    public static void initService(Context context, CallBack callBack) {
        callBack.onServiceConnected();
    }

    public static String getSerialNumber() {
        return "HON20230000000001";
    }

    public interface CallBack {
        void onServiceConnected();

        void onServiceDisconnected();
    }
}

package com.qc.iot.util;

import android.content.Context;

/**
 * Stand-in for a terminal vendor's IMEI SDK: gives this host's fixed IMEI of SIM slot 0 or 1.
 */
public class ImeiUtil {
    public static String getImei(Context context, int slot) {
        return "86000000000000" + slot;
    }
}

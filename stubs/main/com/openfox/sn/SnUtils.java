package com.openfox.sn;

import android.content.Context;

/**
 * Stand-in for a terminal vendor's serial SDK: gives this host's fixed serial.
 */
public class SnUtils {
    public static String getSN(Context context) {
        return "FOX20230000000001";
    }
}

package com.aeye.ro.sn;

/**
 * Stand-in for a terminal vendor's serial SDK: gives this host's fixed serial.
 */
public class AEDeviceUtils {
    public static String getSnProperty() {
        return "AEYE2023000000001";
    }
}

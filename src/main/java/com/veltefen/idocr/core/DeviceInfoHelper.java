/*
 * Collects serials from several sources so a caller can choose among them. The sources are two
 * system properties read by reflection, Build.SERIAL, Build.getSerial and the IMEI through
 * TelephonyManager. All but getFallbackSn catch any exception and return "", so a refused
 * permission and an absent value look the same to the caller.
 */
package com.veltefen.idocr.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The device's own serials: system properties, the build serial and the IMEI. A source that is
 * missing or refused gives "".
 */
public class DeviceInfoHelper {

    public static String getSystemSn() {
        return systemProperty("ro.serialno");
    }

    public static String getSysSnAlt() {
        return systemProperty("ro.boot.serialno");
    }

    public static String getFallbackSn() {
        // Not wrapped in a try; returns whatever Build.SERIAL holds.
        return Build.SERIAL;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getBuildSerial() {
        try {
            return Build.getSerial();
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImeiSn() {
        try {
            // Uses the context init stored. Before init that context is null, and the catch also
            // turns the resulting exception into "".
            TelephonyManager tm = (TelephonyManager) ReaderConfig.context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getImei();
        } catch (Exception e) {
            return "";
        }
    }

    private static String systemProperty(String key) {
        try {
            // android.os.SystemProperties is hidden from apps, so it is reached by reflection; the
            // "" passed to get is the default for an unset key.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}

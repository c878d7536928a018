/*
 * Two device probes. isAvailable asks the application's package manager whether an explicit
 * service intent resolves. getPhoneType compares Build.MANUFACTURER case-insensitively.
 */
package com.jalvelio.webproject.util;

import android.content.Intent;
import android.os.Build;

import com.jalvelio.webproject.WebApplication;

public final class PrinterChecker {

    public enum PhoneType {
        MIUI, Flyme, OTHER
    }

    /**
     * 收银机内置打印机是否可用：POS SDK 绑定的设备服务存在时可用
     */
    public static boolean isAvailable() {
        // setPackage limits the match to that one package, so the same action declared elsewhere
        // does not count.
        Intent intent = new Intent("com.dorsaza.upos.uservice").setPackage("com.dorsaza.upos.uapi");
        return WebApplication.instance.getPackageManager().resolveService(intent, 0) != null;
    }

    /**
     * 按厂商判断系统：小米为 MIUI，魅族为 Flyme
     */
    public static PhoneType getPhoneType() {
        if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) return PhoneType.MIUI;
        if ("Meizu".equalsIgnoreCase(Build.MANUFACTURER)) return PhoneType.Flyme;
        // Any manufacturer other than the two gives OTHER.
        return PhoneType.OTHER;
    }
}

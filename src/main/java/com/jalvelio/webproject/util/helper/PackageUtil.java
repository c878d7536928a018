/*
 * Reports whether a package is installed by looking up its PackageInfo. PackageManager throws for
 * an unknown name, which is caught, logged and turned into false.
 */
package com.jalvelio.webproject.util.helper;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class PackageUtil {
    /**
     * 用于判断应用是否安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            if (pi != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}

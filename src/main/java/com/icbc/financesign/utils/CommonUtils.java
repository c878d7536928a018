/*
 * Debounces clicks: a call within the interval of the last accepted click returns true, and only a
 * call that passes moves the shared timestamp forward.
 */
package com.icbc.financesign.utils;

public class CommonUtils {

    private static long lastClickTime;

    public static boolean isFastClick() {
        return isFastClick(1000);
    }

    public static boolean isFastClick(long intervalTime) {
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if (curClickTime - lastClickTime < intervalTime) {
            flag = true;
        } else {
            lastClickTime = curClickTime;
        }
        return flag;
    }
}

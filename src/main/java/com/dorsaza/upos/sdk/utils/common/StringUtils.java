/*
 * Validates plain decimal digit strings.
 */
package com.dorsaza.upos.sdk.utils.common;

/**
 * String checks used by the SDK.
 */
public class StringUtils {

    /** True when the string is not empty and holds only the digits 0-9. */
    public static boolean isDecStr(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Only ASCII 0-9 pass: signs, spaces, decimal points and non-Latin digits all fail,
            // and a true result says nothing about whether the number fits in an int.
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}

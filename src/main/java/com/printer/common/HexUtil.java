package com.printer.common;

import com.evdetra.ztool.codec.Hex;

public final class HexUtil {

    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(Hex.toHex(b));
        }
        return sb.toString();
    }
}

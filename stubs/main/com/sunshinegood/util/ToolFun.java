package com.sunshinegood.util;

/**
 * Stand-in for a reader vendor's helper: bytes as upper-case hex.
 */
public class ToolFun {
    public static String bytes2HexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}

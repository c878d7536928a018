/*
 * Converts between single bytes and lowercase hex text, and from a hex string to a byte array,
 * reading two characters per byte.
 */
package com.evdetra.ztool.codec;

public final class Hex {


    /*
       十六进制与二进制数据转换
      */
    /*
  1字节=8位==>0x00==-128--127
   */
    public static String toHex(byte b) {
        // Masking with 0xFF drops sign extension, so byte -1 becomes 255 and prints as "ff" rather
        // than "ffffffff".
        String s = Integer.toHexString(b & 0xFF);
        if (s.length() == 1) {
            return "0" + s;
        } else {
            return s;
        }
    }

    public static byte[] fromHex(String hex) {

        int m = 0, n = 0;
        int l = hex.length() / 2;
        byte[] ret = null;
        // Odd-length input gets a leading zero, so "abc" becomes "0abc" and yields the two bytes
        // 0x0a and 0xbc.
        if (hex.length() % 2 == 1) {//odd number
            l = (hex.length() + 1) / 2;
            ret = new byte[l];
            hex = "0" + hex;
        } else {
            ret = new byte[l];
        }
        for (int i = 0; i < l; i++) {
            m = i * 2 + 1;
            n = m + 1;
            // Characters that are not hex digits make parseInt throw NumberFormatException.
            ret[i] = (byte) Integer.parseInt(hex.substring(i * 2, n), 16);
        }
        return ret;
    }
}

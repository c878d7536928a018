/*
 * Converts raw byte arrays to text: zero-terminated ASCII fields and hex dumps.
 */
package com.dorsaza.upos.sdk.utils.common;

import java.nio.charset.StandardCharsets;

/**
 * Byte array conversions used by the SDK.
 */
public class ByteUtils {

    /** ASCII bytes as a string, up to the first 0x00. */
    public static String ascii2Str(byte[] data) {
        int len = 0;
        while (len < data.length && data[len] != 0) {
            len++;
        }
        // Without a zero the whole array is used; bytes above 0x7F become the replacement
        // character.
        return new String(data, 0, len, StandardCharsets.US_ASCII);
    }

    /** Upper-case hex, two digits a byte. */
    public static String byteArray2HexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Example: bytes 0x0A and 0xFF give "0AFF", with no separators.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}

/*
 * Formats byte buffers as spaced upper-case hex for logging, and reads 32-bit little-endian values
 * out of them.
 */
package cn.zenmerel.uartlib.util;

/**
 * Hex text of USB buffers for the log, and the chip's little-endian ints.
 */
public class HexUtil {

    /**
     * The first len bytes as "01 03 00", or "" for none.
     */
    public static String toHexString(byte[] data, int len) {
        StringBuilder text = new StringBuilder();
        // len is clamped to the array, so an oversized len prints the whole buffer and a zero or
        // negative len prints nothing.
        for (int i = 0; i < Math.min(len, data.length); i++) {
            if (i > 0) text.append(' ');
            text.append(String.format("%02X", data[i] & 0xff));
        }
        return text.toString();
    }

    public static String toHex(byte[] data, int len) {
        // Alias of toHexString with the same clamping and spacing.
        return toHexString(data, len);
    }

    /**
     * Four bytes from offset, least significant first, as USB sends them.
     */
    public static int bytesToInt(byte[] data, int offset) {
        // Example: bytes 78 56 34 12 at offset give 0x12345678; a top byte of 0x80 or more yields
        // a negative int, and offset+3 must lie inside data.
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8
                | (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
    }
}

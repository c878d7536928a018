package com.printer.common;

import java.util.Vector;

public final class ByteUtil {

    public static byte[] toByteArray(Vector<Byte> bytes) {
        byte[] out = new byte[bytes.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = bytes.get(i);
        }
        return out;
    }

    // 十六进制显示，每16字节一行
    public static String format(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i += 16) {
            byte[] row = new byte[Math.min(16, bytes.length - i)];
            System.arraycopy(bytes, i, row, 0, row.length);
            sb.append(HexUtil.encode(row)).append('\n');
        }
        return sb.toString();
    }
}

package com.printer.core;

import java.nio.charset.Charset;

// 多列文本：一行按列数平分（58mm 纸一行 32 个半角字符，汉字占两格），末列右对齐
public final class QrData {
    public static int lineWidth = 32;
    private static final Charset GBK = Charset.forName("GBK");

    public static String join(String... columns) {
        int width = lineWidth / columns.length;
        StringBuilder sb = new StringBuilder();
        int used = 0;
        for (int i = 0; i < columns.length; i++) {
            String col = columns[i] == null ? "" : columns[i];
            int len = col.getBytes(GBK).length;
            if (i < columns.length - 1) {
                int pad = Math.max(width - len, 1);
                sb.append(col);
                appendSpaces(sb, pad);
                used += len + pad;
            } else {
                appendSpaces(sb, lineWidth - used - len);
                sb.append(col);
            }
        }
        return sb.append('\n').toString();
    }

    private static void appendSpaces(StringBuilder sb, int n) {
        for (int i = 0; i < n; i++) sb.append(' ');
    }
}

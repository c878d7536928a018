package com.printer.command;

import java.nio.charset.Charset;
import java.util.Vector;

// ESC/POS 打印任务：依次追加指令字节
public final class PrintJobBuilder {
    private static final byte ESC = 0x1B, GS = 0x1D, LF = 0x0A;
    private static final Charset GB18030 = Charset.forName("GB18030");

    public Vector<Byte> data = new Vector<>();

    public enum Alignment {
        LEFT(0), CENTER(1), RIGHT(2);
        final int value;

        Alignment(int value) {
            this.value = value;
        }
    }

    public enum WidthScale {
        MUL_1(0x00), MUL_2(0x10);
        final int value;

        WidthScale(int value) {
            this.value = value;
        }
    }

    public enum HeightScale {
        MUL_1(0x00), MUL_2(0x01);
        final int value;

        HeightScale(int value) {
            this.value = value;
        }
    }

    public enum BarcodePosition {
        NO_PRINT(0), ABOVE(1), BELOW(2), ABOVE_AND_BELOW(3);
        final int value;

        BarcodePosition(int value) {
            this.value = value;
        }
    }

    private void add(int... bytes) {
        for (int b : bytes) data.add((byte) b);
    }

    private void add(byte[] bytes) {
        for (byte b : bytes) data.add(b);
    }

    // ESC @ 初始化
    public void reset() {
        add(ESC, '@');
    }

    public void newLine() {
        add(LF);
    }

    // ESC d n 打印并走纸 n 行
    public void newLine(byte lines) {
        add(ESC, 'd', lines);
    }

    // ESC a n
    public void setAlignment(Alignment alignment) {
        add(ESC, 'a', alignment.value);
    }

    // GS ! n
    public void setCharacterSize(WidthScale width, HeightScale height) {
        add(GS, '!', width.value | height.value);
    }

    public void printText(String text) {
        if (text != null) add(text.getBytes(GB18030));
    }

    // GS H n 条码文字位置
    public void setBarcodePosition(BarcodePosition position) {
        add(GS, 'H', position.value);
    }

    // GS w n
    public void setBarcodeWidth(byte width) {
        add(GS, 'w', width);
    }

    // GS h n
    public void setBarcodeHeight(byte height) {
        add(GS, 'h', height);
    }

    // CODE128 数据，以 {B 选择字符集 B
    public static byte[] encodeBarcode(String content) {
        return ("{B" + (content == null ? "" : content)).getBytes(GB18030);
    }

    // GS k 73 n d1..dn（CODE128）
    public void printBarcode(byte[] barcode) {
        add(GS, 'k', 73, barcode.length);
        add(barcode);
    }

    // GS ( k 功能 169：纠错等级 48-51；7/15/25/30(%) 对应 L/M/Q/H
    public void setQrErrorLevel(byte level) {
        int n = level;
        if (n < 48 || n > 51) n = n <= 7 ? 48 : n <= 15 ? 49 : n <= 25 ? 50 : 51;
        add(GS, '(', 'k', 3, 0, 49, 69, n);
    }

    // GS ( k 功能 167：模块大小
    public void setQrSize(byte size) {
        add(GS, '(', 'k', 3, 0, 49, 67, size);
    }

    // GS ( k 功能 180：存储数据
    public void setQrData(String content) {
        byte[] bytes = (content == null ? "" : content).getBytes(GB18030);
        int len = bytes.length + 3;
        add(GS, '(', 'k', len & 0xFF, len >> 8, 49, 80, 48);
        add(bytes);
    }

    // GS ( k 功能 181：打印已存数据
    public void printQrCode() {
        add(GS, '(', 'k', 3, 0, 49, 81, 48);
    }

    // GS V 0 切纸
    public void cut() {
        add(GS, 'V', 0);
    }
}

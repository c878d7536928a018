package com.printer.common;

// 打印机指令集；0 表示尚未识别
public final class Protocol {
    public static final int ESC = 1;
    public static final int TSC = 2;
    public static final int CPCL = 3;

    private Protocol() {
    }
}

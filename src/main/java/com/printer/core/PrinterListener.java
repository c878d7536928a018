package com.printer.core;

import com.printer.common.Listener;

// 连接成功或失败分别转给 onPrintSuccess / onPrintFail
public interface PrinterListener extends Listener {
    void onPrintSuccess();

    void onPrintFail();

    @Override
    default void onConnected() {
        onPrintSuccess();
    }

    @Override
    default void onConnectFailed() {
        onPrintFail();
    }
}

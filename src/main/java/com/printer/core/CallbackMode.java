package com.printer.core;

// 回调所在线程；BluetoothPrinter 的回调都在主线程
public enum CallbackMode {
    MAIN_THREAD
}

package com.printer.common;

// 连接状态回调，在主线程调用
public interface Listener {
    void onConnected();

    void onConnectFailed();

    void onDisconnected();
}

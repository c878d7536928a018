/*
 * Subclasses report the end of a read through onFailed or onSuccess, and both lead to finish;
 * reportCode in VelteFenSdkBase calls finish too. finish is static and works on ReaderConfig and
 * VelteFenSdkBase's stored listener, not on instance state.
 */
package com.veltefen.idocr.core;

import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.veltefen.idocr.sdk.listener.OnGetResultListener;

/**
 * The end of every read: the first answer goes to the listener that the read stored, later ones
 * are dropped; the reading flag is reset and the NFC and TCP connections are closed.
 */
public abstract class TravelReaderBase {

    public void onStart() {
        Logger.log("---------------读卡开始------------------", Logger.MAIN);
    }

    public void onFailed(int code) {
        finish(code, null);
    }

    public void onSuccess(VeltefenResult result) {
        finish(0, result);
    }

    public static void finish(int code, VeltefenResult result) {
        synchronized (ReaderConfig.class) {
            // The check and the set happen under one lock, so when two threads finish at once only
            // one passes; the other is logged and dropped.
            if (ReaderConfig.completed) {
                Logger.log("读卡已结束，忽略结果 " + code, Logger.DEBUG);
                return;
            }
            ReaderConfig.completed = true;
            ReaderConfig.lastResult = result != null ? result : Integer.valueOf(code);
        }
        // Cleanup runs outside the lock and before the listener, so by the time the listener runs,
        // reading is already false and a new read can start.
        ReaderConfig.reading = false;
        NfcManager.getInstance().release();
        // The holder is used only if one already exists.
        if (ReaderHolder.instance != null) {
            ReaderHolder.instance.closeTcpSocket();
        }
        OnGetResultListener listener = VelteFenSdkBase.resultListener;
        if (listener == null) {
            return;
        }
        if (result != null) {
            listener.onSuccess(result);
        } else {
            // On failure the listener gets the code, its text from ErrorMessages, and the request
            // id or "".
            listener.onFailed(code, ErrorMessages.getMessage(code), ReaderConfig.reqId == null ? "" : ReaderConfig.reqId);
        }
    }
}

package com.veltefen.idocr.sdk.listener;

/**
 * Receives the SDK's log lines once getEidLog has been called.
 */
public interface EidLogCallBack {
    void onLog(String log);
}

package com.veltefen.idocr.sdk.listener;

/**
 * The answer of the vendor server to the SDK's init (the appId check).
 */
public interface OnEidInitListener {
    void onSuccess();

    void onFailed(int code, String msg);
}

package com.veltefen.idocr.sdk.listener;

/**
 * The answer of a device serial source that delivers its serial later.
 */
public interface OnSetDeviceListener {
    void onSuccess(String sn);

    void onFailed(int code, String msg);
}

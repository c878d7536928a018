package com.veltefen.idocr.sdk.listener;

/**
 * The answer to opening the SIM/SE eID applet.
 */
public interface OnEidOpenListener {
    void onSuccess();

    void onFailed(int code, String msg);
}

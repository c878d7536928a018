package com.veltefen.idocr.sdk.listener;

/**
 * The answer to the question whether the SIM/SE eID applet is open.
 */
public interface OnGetEidStatusListener {
    void onSuccess(boolean isOpen);

    void onFailed(int code, String msg);
}

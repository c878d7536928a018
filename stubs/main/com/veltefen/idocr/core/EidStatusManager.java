package com.veltefen.idocr.core;

import android.content.Context;

import com.veltefen.idocr.sdk.listener.OnEidOpenListener;
import com.veltefen.idocr.sdk.listener.OnGetEidStatusListener;

/**
 * Stand-in for the vendor SDK's SIM/SE eID applet access, which needs a phone's secure element:
 * this host has none, so every call answers -13005.
 */
public class EidStatusManager {
    private static final EidStatusManager INSTANCE = new EidStatusManager();

    public static EidStatusManager getInstance() {
        return INSTANCE;
    }

    public void openDevice(OnEidOpenListener listener) {
        if (listener != null) listener.onFailed(-13005, ErrorMessages.getMessage(-13005));
    }

    public void queryStatus(Context context, boolean isTerminal, OnGetEidStatusListener listener) {
        if (listener != null) listener.onFailed(-13005, ErrorMessages.getMessage(-13005));
    }
}

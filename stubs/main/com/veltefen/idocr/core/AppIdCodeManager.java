package com.veltefen.idocr.core;

/**
 * Stand-in for the vendor SDK's app-eID code of the SIM/SE eID applet, which needs a phone's
 * secure element: this host has none, so the stored listener gets -13005.
 */
public class AppIdCodeManager {
    private static final AppIdCodeManager INSTANCE = new AppIdCodeManager();

    public static AppIdCodeManager getInstance() {
        return INSTANCE;
    }

    public void fetchAppIdCode() {
        VelteFenSdkBase.reportError(-13005);
    }
}

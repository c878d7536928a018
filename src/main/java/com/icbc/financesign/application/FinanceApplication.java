/*
 * Holds the host app's SDK settings in one lazily created instance: the test-log switch, the app's
 * package name and the app id.
 */
package com.icbc.financesign.application;

import com.icbc.financesign.constants.UrlConstans;

/**
 * The SDK's settings, given by the host app before the signing page opens. A plain singleton,
 * not an android Application: it is created on first use and never null.
 */
public class FinanceApplication {
    private static FinanceApplication instance;

    private boolean testLog;
    private String mAppPackageName;
    private String appId;

    private FinanceApplication() {
    }

    /**
     * Synchronized so that threads racing on first use share one instance.
     */
    public static synchronized FinanceApplication getInstance() {
        if (instance == null) {
            instance = new FinanceApplication();
        }
        return instance;
    }

    public boolean isTestLog() {
        return testLog;
    }

    public void setTestLog(boolean testLog) {
        this.testLog = testLog;
    }

    public String getmAppPackageName() {
        return mAppPackageName;
    }

    public void setmAppPackageName(String mAppPackageName) {
        this.mAppPackageName = mAppPackageName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Points the SDK at the bank's service of the given mode.
     */
    public void setModeType(UrlConstans.ModeType modeType) {
        // Writes the shared static host, so every upload URL UrlConstans builds afterwards, for
        // any caller, uses this mode's service; before any call the production host is used.
        UrlConstans.URL_SERVICE = modeType.serviceUrl;
    }
}

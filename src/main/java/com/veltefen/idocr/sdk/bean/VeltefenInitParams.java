/*
 * Bundles the five init values in one object: the constructor sets them all, and only getters
 * follow, so nothing can change them afterwards.
 */
package com.veltefen.idocr.sdk.bean;

import android.content.Context;

/**
 * What initSdk needs: the app's context, the appId the vendor issued, the vendor server's
 * address and port, and the environment code.
 */
public class VeltefenInitParams {
    private Context context;
    private String appid;
    private String ip;
    private int port;
    private String envIdCode;

    /**
     * Values are stored as given, with no checks, so a null appid or a port of 0 reaches initSdk
     * unchanged.
     */
    public VeltefenInitParams(Context context, String appid, String ip, int port, String envIdCode) {
        this.context = context;
        this.appid = appid;
        this.ip = ip;
        this.port = port;
        this.envIdCode = envIdCode;
    }

    public Context getContext() {
        return context;
    }

    public String getAppid() {
        return appid;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getEnvIdCode() {
        return envIdCode;
    }
}

/*
 * Tells the Wi-Fi probe service given at construction to start delivering probe info. It passes no
 * listener, so results arrive only through callbacks already set up elsewhere, such as
 * RegisterStaCallbackAction's. A RemoteException is printed and logged, not rethrown.
 */
package com.dorsaza.upos.sdk.action.wifiprobe;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.wifiprobe.WiFiProbeService;

/**
 * 开始接收探针的数据。
 */

public class StartGetStaProbeInfoAction extends Action {
    private static final String TAG = "StartGetStaProbeInfoAction";
    private WiFiProbeService mWiFiProbeService;

    public StartGetStaProbeInfoAction(WiFiProbeService mWiFiProbeService) {
        this.mWiFiProbeService = mWiFiProbeService;
    }


    @Override
    public void execute(String param) throws CallServiceException {
        try {
            Log.d(TAG, "开始调用服务层startGetStaProbeInfo接口");
            // The service is not null-checked here, so it must be non-null or a
            // NullPointerException escapes the catch.
            mWiFiProbeService.startGetStaProbeInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.d(TAG, "调用服务层startGetStaProbeInfo接口异常");
        }
    }
}

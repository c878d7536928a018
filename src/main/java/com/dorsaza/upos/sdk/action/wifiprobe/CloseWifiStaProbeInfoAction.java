/*
 * Forwards a closeWifiStaProbeInfo request, together with an OnSwitchListener, to the Wi-Fi probe
 * service given at construction. A RemoteException is printed and logged but not rethrown, so the
 * caller does not learn that the call failed.
 */
package com.dorsaza.upos.sdk.action.wifiprobe;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.wifiprobe.OnSwitchListener;
import com.dorsaza.upos.uapi.device.wifiprobe.WiFiProbeService;

/**
 * 关闭接收探针的数据。
 */

public class CloseWifiStaProbeInfoAction extends Action {
    private static final String TAG = "CloseWifiStaProbeInfoAction";
    private OnSwitchListener listener;
    private WiFiProbeService mWiFiProbeService;

    public CloseWifiStaProbeInfoAction(OnSwitchListener listener, WiFiProbeService mWiFiProbeService) {
        this.listener = listener;
        this.mWiFiProbeService = mWiFiProbeService;
    }


    @Override
    public void execute(String param) throws CallServiceException {
        try {
            Log.d(TAG, "开始调用服务层closeWifiStaProbeInfo接口");
            // No null check on the service here, unlike the open and close probe actions. The
            // service must be non-null, or a NullPointerException escapes the catch.
            mWiFiProbeService.closeWifiStaProbeInfo(listener);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.d(TAG, "调用服务层closeWifiStaProbeInfo接口失败");
        }
    }
}

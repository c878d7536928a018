/*
 * Asks the Wi-Fi probe service passed in at construction to close the probe and hands it an
 * OnSwitchListener to report back to. Unlike the scanner and serial port actions, it does not go
 * through MainAction. A null service makes execute do nothing. A RemoteException is only printed
 * and logged, so this action never throws CallServiceException.
 */
package com.dorsaza.upos.sdk.action.wifiprobe;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.wifiprobe.OnSwitchListener;
import com.dorsaza.upos.uapi.device.wifiprobe.WiFiProbeService;

/**
 * 关闭探针功能
 */

public class CloseWifiStaProbeAction extends Action {
    private static final String TAG = "CloseWifiStaProbeAction";
    private OnSwitchListener listener;
    private WiFiProbeService mWiFiProbeService;

    public CloseWifiStaProbeAction(OnSwitchListener listener, WiFiProbeService mWiFiProbeService) {
        this.listener = listener;
        this.mWiFiProbeService = mWiFiProbeService;
    }


    @Override
    public void execute(String param) throws CallServiceException {
        try {
            Log.d(TAG, "开始调用服务层closeWifiStaProbe接口");
            if (mWiFiProbeService != null) {
                mWiFiProbeService.closeWifiStaProbe(listener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.d(TAG, "调用服务层closeWifiStaProbe接口异常");
        }
    }
}

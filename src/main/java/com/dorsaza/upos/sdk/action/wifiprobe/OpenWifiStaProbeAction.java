/*
 * Asks the Wi-Fi probe service given at construction to open the probe and passes it an
 * OnSwitchListener for the outcome. The service is taken from the constructor rather than from
 * MainAction. A null service turns execute into a no-op, and a RemoteException is printed and
 * logged without being rethrown.
 */
package com.dorsaza.upos.sdk.action.wifiprobe;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.wifiprobe.OnSwitchListener;
import com.dorsaza.upos.uapi.device.wifiprobe.WiFiProbeService;

public class OpenWifiStaProbeAction extends Action {
    public static final String TAG = "OpenWifiStaProbeAction";
    private OnSwitchListener listener;
    private WiFiProbeService mWiFiProbeService;

    public OpenWifiStaProbeAction(OnSwitchListener listener, WiFiProbeService mWiFiProbeService) {
        this.listener = listener;
        this.mWiFiProbeService = mWiFiProbeService;
    }


    @Override
    public void execute(String param) throws CallServiceException {
        try {
            Log.d(TAG, "开始调用服务层openWifiStaProbe接口");
            if (mWiFiProbeService != null) {
                // The listener goes to the service as given, so a null listener is not caught
                // here.
                mWiFiProbeService.openWifiStaProbe(listener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.d(TAG, "调用服务层openWifiStaProbe接口异常");
        }
    }
}

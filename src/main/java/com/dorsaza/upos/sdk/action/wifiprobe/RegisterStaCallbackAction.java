/*
 * Registers an OnTaskStaListener with the Wi-Fi probe service supplied at construction.
 * UnregisterStaCallbackAction passes a listener to unregisterStaCallback in the same way. If the
 * service is null, execute does nothing. A RemoteException is printed and logged but not rethrown,
 * so the caller gets no sign that registration failed.
 */
package com.dorsaza.upos.sdk.action.wifiprobe;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.wifiprobe.OnTaskStaListener;
import com.dorsaza.upos.uapi.device.wifiprobe.WiFiProbeService;

public class RegisterStaCallbackAction extends Action {
    private static final String TAG = "RegisterStaCallbackAction";
    private OnTaskStaListener mOnTaskStaListener;
    private WiFiProbeService mWiFiProbeService;

    public RegisterStaCallbackAction(OnTaskStaListener mOnTaskStaListener,
                                     WiFiProbeService mWiFiProbeService) {
        this.mOnTaskStaListener = mOnTaskStaListener;
        this.mWiFiProbeService = mWiFiProbeService;
    }

    @Override
    public void execute(String param) throws CallServiceException {
        try {
            Log.d(TAG, "开始调用服务层registerStaCallback接口");
            if (mWiFiProbeService != null) {
                // The listener is passed unchecked; whether null is accepted depends on the
                // service.
                mWiFiProbeService.registerStaCallback(mOnTaskStaListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.d(TAG, "调用服务层registerStaCallback接口异常");
        }

    }
}

/*
 * Removes an OnTaskStaListener from the Wi-Fi probe service given at construction, mirroring
 * RegisterStaCallbackAction. A null service makes execute a no-op. A RemoteException is printed
 * and logged and never rethrown, so the caller cannot tell whether the listener was removed.
 */
package com.dorsaza.upos.sdk.action.wifiprobe;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.wifiprobe.OnTaskStaListener;
import com.dorsaza.upos.uapi.device.wifiprobe.WiFiProbeService;

/**
 * 反注册监听器
 */

public class UnregisterStaCallbackAction extends Action {
    private static final String TAG = "UnregisterStaCallbackAction";
    private OnTaskStaListener mOnTaskStaListener;
    private WiFiProbeService mWiFiProbeService;

    public UnregisterStaCallbackAction(OnTaskStaListener mOnTaskStaListener,
                                       WiFiProbeService mWiFiProbeService) {
        this.mOnTaskStaListener = mOnTaskStaListener;
        this.mWiFiProbeService = mWiFiProbeService;
    }


    @Override
    public void execute(String param) throws CallServiceException {
        try {
            Log.d(TAG, "开始调用服务层unregisterStaCallback接口");
            if (mWiFiProbeService != null) {
                // The same listener object that was registered is the one to pass here, since the
                // service receives only this reference to match against.
                mWiFiProbeService.unregisterStaCallback(mOnTaskStaListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.d(TAG, "调用服务层unregisterStaCallback接口异常");
        }
    }
}

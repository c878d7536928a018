/*
 * Starts a signature capture on an external screen. The call is allowed only while a main action
 * is logged in. The listener is wrapped so results arrive on the main thread, and a
 * ShowSignatureAction returns an integer result.
 */
package com.dorsaza.upos.sdk.externalEquipment;

import android.os.Bundle;
import android.util.Log;

import com.dorsaza.upos.sdk.SDKInterface;
import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.action.externalEquipment.ShowSignatureAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;

/**
 * <Description> 外部设备管理 <br>
 */
public class ExternalEquipmentManager implements SDKInterface {
    public static final String TAG = "ExternalEquipmentManager";


    public int showExScreenSignature(Bundle config, OnSignListener listener) throws SdkException,
            CallServiceException {
        // Passes only when a main action exists and its status is LOGINED; any other state goes to
        // the logging branch and throws SdkException.
        if (MainAction.getAction() != null &&
                (MainAction.getAction() == null || MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED)) {
            if (listener == null) {
                throw new SdkException();
            }
            OnSignatureListenerWrapper listenerWrapper = new OnSignatureListenerWrapper(listener);

            Action action = new ShowSignatureAction(config, listenerWrapper);
            action.execute(null);
            // A null result would throw NullPointerException on unboxing, and a non-Integer one
            // would throw ClassCastException.
            return (Integer) action.getRet();
        } else {
            Log.e(TAG, "main action is " + MainAction.getAction() + " in ExternalEquipmentManager showExScreenSignature");
            if (MainAction.getAction() != null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }
            throw new SdkException();
        }
    }
}

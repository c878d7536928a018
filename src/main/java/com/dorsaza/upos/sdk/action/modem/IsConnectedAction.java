/*
 * Queries the service's modem driver for its connection state and stores the answer in mRet, for
 * the caller to read after execute returns.
 */
package com.dorsaza.upos.sdk.action.modem;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.modem.ModemDriver;

public class IsConnectedAction extends Action{

    @Override
    public void execute(String s) throws CallServiceException {
        try {
            // Get ModemDriver
            ModemDriver modemDriver = MainAction.getAction().getService().getModemDriver();

            this.mRet = modemDriver.isConnected();
        } catch (RemoteException e) {
            // On a RemoteException mRet keeps its previous value, so callers must rely on the
            // thrown CallServiceException, not on mRet.
            Log.e(TAG, "isConnected with remote exception", e);
            throw new CallServiceException();
        }
    }

    private static final String TAG = "IsConnectedAction";
}

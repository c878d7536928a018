/*
 * Initializes the modem through the service's driver with the configuration bundle supplied at
 * construction. The bundle is passed as it stands when execute runs, and no result is stored in
 * mRet.
 */
package com.dorsaza.upos.sdk.action.modem;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.modem.ModemDriver;

public class InitModemAction extends Action{
    public InitModemAction(Bundle config) {
        this.mConfig = config;
    }

    /**
     * Kept until execute and not cleared afterwards, so the same action can run again with the
     * same bundle.
     */
    private Bundle mConfig;

    @Override
    public void execute(String s) throws CallServiceException {
        try {
            // Get ModemDriver
            ModemDriver modemDriver = MainAction.getAction().getService().getModemDriver();
            modemDriver.initModem(mConfig);
        } catch (RemoteException e) {
            // Failure of the Binder call is logged and rethrown as CallServiceException.
            Log.e(TAG, "initmodem with remote exception", e);
            throw new CallServiceException();
        }

    }

    private static final String TAG = "InitModemAction";
}

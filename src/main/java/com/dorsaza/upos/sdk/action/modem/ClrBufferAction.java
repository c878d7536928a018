/*
 * Tells the service's modem driver to clear its buffer. The driver call's outcome is not kept, so
 * this action never sets mRet.
 */
package com.dorsaza.upos.sdk.action.modem;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.modem.ModemDriver;

public class ClrBufferAction extends Action{

    @Override
    public void execute(String s) throws CallServiceException {
        try {
            // Get ModemDriver
            ModemDriver modemDriver = MainAction.getAction().getService().getModemDriver();
            modemDriver.clrBuffer();
        } catch (RemoteException e) {
            // A failed Binder call is logged and rethrown as CallServiceException, so the caller
            // knows the clear did not reach the service.
            Log.e(TAG, "clrBuffer with remote exception", e);
            throw new CallServiceException();
        }
    }

    private static final String TAG = "ClrBufferAction";
}

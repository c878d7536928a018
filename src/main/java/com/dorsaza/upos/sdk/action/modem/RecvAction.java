/*
 * Passes the caller-supplied byte array to the service's modem receive call and keeps the driver's
 * return value in mRet as the action's result.
 */
package com.dorsaza.upos.sdk.action.modem;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.modem.ModemDriver;

public class RecvAction extends Action{

    public RecvAction(byte[] bytes) {
        this.mData = bytes;
    }

    /**
     * Buffer taken from the constructor. It is handed to recv as is, with no length check or copy
     * in this class.
     */
    private byte[] mData;

    @Override
    public void execute(String s) throws CallServiceException {
        try {
            // Get ModemDriver
            ModemDriver modemDriver = MainAction.getAction().getService().getModemDriver();
            this.mRet = modemDriver.recv(mData);
        } catch (RemoteException e) {
            // A failed call leaves mRet unchanged and surfaces as CallServiceException.
            Log.e(TAG,"recv with remote exception", e);
            throw new CallServiceException();
        }
    }

    private static final String TAG = "InitModemAction";
}

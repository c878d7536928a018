/*
 * Clears the buffer of the serial port chosen by the number given at construction, through the
 * service's driver for that number. No result is stored, and a RemoteException becomes
 * CallServiceException after it is logged.
 */
package com.dorsaza.upos.sdk.action.serialport;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class ClrBufferAction extends Action {
    public static final String TAG = "ClrBufferAction";
    private int mSerialNo;

    public ClrBufferAction(int serialNo) {
        mSerialNo = serialNo;
    }

    @Override
    public void execute(String param) throws CallServiceException {
        try {
            MainAction.getAction().getService().getSerialPortDriver(mSerialNo).clrBuffer();
        } catch (RemoteException e) {
            Log.e(TAG, "clrbuffer with remote exception", e);
            throw new CallServiceException();
        }
    }
}

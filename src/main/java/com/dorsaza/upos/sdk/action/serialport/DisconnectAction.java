/*
 * Closes the serial port chosen by the number given at construction and stores the driver's return
 * value in the inherited mRet. On RemoteException the assignment is skipped, so mRet keeps its
 * prior value; the error is logged and CallServiceException is thrown.
 */
package com.dorsaza.upos.sdk.action.serialport;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class DisconnectAction extends Action {
    public static final String TAG = "DisconnectAction";
    private int mSerialNo;

    public DisconnectAction(int serialNo) {
        mSerialNo = serialNo;
    }

    @Override
    public void execute(String param) throws CallServiceException {
        try {
            mRet = MainAction.getAction().getService().getSerialPortDriver(mSerialNo).disconnect();
        } catch (RemoteException e) {
            Log.e(TAG, "serialport disconnect with remote exception", e);
            throw new CallServiceException();
        }
    }
}

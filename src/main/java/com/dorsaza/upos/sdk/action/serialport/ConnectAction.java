/*
 * Opens the serial port chosen by number with a configuration string. The driver's return value is
 * kept in the inherited mRet so the caller can read it after execute. A RemoteException is logged
 * and rethrown as CallServiceException before mRet is assigned, so mRet keeps its earlier value.
 */
package com.dorsaza.upos.sdk.action.serialport;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class ConnectAction extends Action {
    public static final String TAG = "ConnectAction";
    private String mCfg;
    private int mSerialNo;

    public ConnectAction(String cfg, int serialNo) {
        mCfg = cfg;
        mSerialNo = serialNo;
    }

    @Override
    public void execute(String param) throws CallServiceException {
        try {
            mRet = MainAction.getAction().getService().getSerialPortDriver(mSerialNo).connect(mCfg);
        } catch (RemoteException e) {
            Log.e(TAG, "serialport connect with remote exception", e);
            throw new CallServiceException();
        }
    }
}

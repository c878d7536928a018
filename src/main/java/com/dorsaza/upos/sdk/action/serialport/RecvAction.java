/*
 * Passes a caller-supplied buffer, a length and a timeout to the recv call of the serial port
 * driver chosen by number. The driver's return value is stored in the inherited mRet. A
 * RemoteException is logged and becomes CallServiceException, leaving mRet as it was.
 */
package com.dorsaza.upos.sdk.action.serialport;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class RecvAction extends Action {
    public static final String TAG = "RecvAction";
    private byte[] mBuffer;
    private int mRecvLen;
    private long mTimeout;
    private int mSerialNo;

    /**
     * length is not checked against buffer.length or for a null buffer; all values go to the
     * driver as given.
     */
    public RecvAction(byte[] buffer, int length, long timeOut, int serialNo) {
        mBuffer = buffer;
        mRecvLen = length;
        mTimeout = timeOut;
        mSerialNo = serialNo;
    }

    @Override
    public void execute(String param) throws CallServiceException {
        try {
            mRet = MainAction.getAction().getService().getSerialPortDriver(mSerialNo).recv(mBuffer, mRecvLen, mTimeout);
        } catch (RemoteException e) {
            Log.e(TAG, "serialport recv with remote exception", e);
            throw new CallServiceException();
        }
    }
}

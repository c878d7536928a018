/*
 * Sends bytes to the serial port chosen by number and records the driver's return value in the
 * inherited mRet. The driver is fetched before the data check, so that lookup happens even when
 * there is nothing to send. A RemoteException from either the lookup or the send is logged and
 * becomes CallServiceException.
 */
package com.dorsaza.upos.sdk.action.serialport;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.serialport.SerialPortDriver;

public class SendAction extends Action {
    public static final String TAG = "SendAction";
    private byte[] mData;
    private int mDataLen;
    private int mSerialNo;

    /**
     * The array is kept by reference, so edits made before execute runs are what gets sent.
     */
    public SendAction(byte[] data, int length, int serialNo) {
        mData = data;
        mDataLen = length;
        mSerialNo = serialNo;
    }

    @Override
    public void execute(String param) throws CallServiceException {
        try {
            SerialPortDriver spd = MainAction.getAction().getService().getSerialPortDriver(mSerialNo);
            // With null or empty data nothing is sent and the count is 0. mDataLen is not compared
            // to mData.length.
            if (null != mData && mData.length > 0) {
                mRet = spd.send(mData, mDataLen);
            } else {
                // A fixed zero lets callers read mRet the same way whether or not a send took
                // place.
                mRet = 0;
            }
        } catch (RemoteException e) {
            Log.e(TAG, "seralport send with remote exception", e);
            throw new CallServiceException();
        }
    }
}

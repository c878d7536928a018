/*
 * Runs an M1 block operation chosen by OperateTypeEnum through the remote service, on the reader
 * currently held by MainAction. The operation code, source block, data and destination block are
 * passed to the handler, and its result is kept in mRet. A RemoteException is logged and rethrown
 * as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.card.m1;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.card.m1.OperateTypeEnum;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;

public class OperateBlockAction extends Action {
    private static final String TAG = "OperateBlockAction";
    private OperateTypeEnum mOperate;
    private int mSrcBlkNo;
    private byte[] mData;
    private int mDesBlkNo;

    /**
     * The constructor takes the destination block before the data, while operateBlock receives the
     * data before the destination, so keep the two argument orders apart when editing either call.
     */
    public OperateBlockAction(OperateTypeEnum operate, int srcBlkNo, int desBlkNo, byte[] data) {
        mOperate = operate;
        mSrcBlkNo = srcBlkNo;
        mDesBlkNo = desBlkNo;
        mData = data;
    }

    @Override
    public void execute(String cardType) throws CallServiceException {
        try {
            IccCardReader reader = MainAction.getAction().getReader();
            mRet = MainAction.getAction().getService().getM1CardHandler(reader)
                    .operateBlock(mOperate.toInt(), mSrcBlkNo, mData, mDesBlkNo);
        } catch (RemoteException e) {
            Log.e(TAG, "operateBlock with remote exception", e);
            throw new CallServiceException();
        }
    }
}

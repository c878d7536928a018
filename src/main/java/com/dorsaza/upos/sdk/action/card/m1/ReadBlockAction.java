/*
 * Reads one M1 card block through the remote service, on the reader currently held by MainAction,
 * so that reader must be set before execute runs. The BlockEntity's block number and data array
 * are passed to the handler, and the service's result is kept in mRet. A RemoteException is logged
 * and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.card.m1;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.card.m1.BlockEntity;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;

public class ReadBlockAction extends Action {
    private static final String TAG = "ReadBlockAction";
    private BlockEntity mEntity;

    public ReadBlockAction(BlockEntity entity) {
        mEntity = entity;
    }

    @Override
    public void execute(String cardType) throws CallServiceException {
        try {
            IccCardReader reader = MainAction.getAction().getReader();
            mRet = MainAction.getAction().getService().getM1CardHandler(reader)
                    .readBlock(mEntity.getBlkNo(), mEntity.getBlkData());
        } catch (RemoteException e) {
            Log.e(TAG, "readBlock with remote exception", e);
            throw new CallServiceException();
        }
    }
}

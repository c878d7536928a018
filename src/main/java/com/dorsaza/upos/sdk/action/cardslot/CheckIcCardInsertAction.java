/*
 * Reports whether a card is present in the reader held by MainAction and stores the answer in
 * mRet. If there is no reader, the result is false rather than an error. A RemoteException from
 * the reader is logged and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.cardslot;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class CheckIcCardInsertAction extends Action {
    private static final String TAG = "CheckIcCardInsertAction";

    @Override
    public void execute(String params) throws CallServiceException {
        if (MainAction.getAction().getReader() == null) {
            mRet = false;
        } else {
            try {
                mRet = MainAction.getAction().getReader().isCardExists();
            } catch (RemoteException e) {
                Log.e(TAG, "iccardexists with remote exception", e);
                throw new CallServiceException();
            }
        }
    }
}

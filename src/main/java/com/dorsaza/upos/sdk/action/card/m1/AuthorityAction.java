/*
 * Checks a key against one block of an M1 card through the remote service. The key type, block
 * number, password and optional serial number come from an AuthEntity. The reader is the one
 * currently held by the shared MainAction, so it must be set there before execute runs. The
 * service's result is stored in mRet.
 */
package com.dorsaza.upos.sdk.action.card.m1;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.card.m1.AuthEntity;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;

public class AuthorityAction extends Action {
    private static final String TAG = "AuthorityAction";
    private AuthEntity mEntity;

    public AuthorityAction(AuthEntity entity) {
        mEntity = entity;
    }

    @Override
    public void execute(String cardType) throws CallServiceException {
        try {
            IccCardReader reader = MainAction.getAction().getReader();
            // A null serial number is passed as null; otherwise its getBytes() form in the
            // platform default charset is sent.
            mRet = MainAction.getAction().getService().getM1CardHandler(reader)
                    .authority(mEntity.getKeyType().toInt(), mEntity.getBlkNo(),
                            mEntity.getPwd(), mEntity.getSerialNo() == null ? null : mEntity.getSerialNo().getBytes());
        } catch (RemoteException e) {
            Log.e(TAG, "authority with remote exception", e);
            throw new CallServiceException();
        }
    }
}

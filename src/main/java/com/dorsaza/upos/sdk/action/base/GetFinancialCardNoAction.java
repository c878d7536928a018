/*
 * Starts a financial card-number read on the bound service and stores the service's immediate
 * return code in mRet. The card result arrives later through a binder callback: the inner Stub
 * receives it from the service and forwards the code and card bundle to the
 * OnFinancialCardNoListener given at construction.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.system.OnFinancialCardNoListener;
import com.dorsaza.upos.uapi.engine.OnGetFinancialCardNoListener;

public class GetFinancialCardNoAction extends Action {

    private static final String TAG = "GetFinancialCardNoAction";

    private OnFinancialCardNoListener mListener = null;

    private Bundle mParam = null;

    public GetFinancialCardNoAction(OnFinancialCardNoListener listener, Bundle param) {
        mParam = param;
        mListener = listener;
    }

    /**
     * Binder stub wrapping the caller's listener. The remote service holds it and calls
     * onGetCardNoResult when the read finishes.
     */
    class OnCardNoListenerImpl extends OnGetFinancialCardNoListener.Stub {

        private OnFinancialCardNoListener mCardListener = null;

        public OnCardNoListenerImpl(OnFinancialCardNoListener listener) {
            mCardListener = listener;
        }

        @Override
        public void onGetCardNoResult(int retCode, Bundle cardInfo) throws RemoteException {
            Log.e(TAG, "onGetCardNoResult retCode\uff1a" + retCode);
            // The listener is forwarded as given, so with a null listener this call throws inside
            // the callback.
            mCardListener.onGetCardNoResult(retCode, cardInfo);
        }
    }

    @Override
    public void execute(String aid) throws CallServiceException {
        int ret=0;
        OnCardNoListenerImpl cardListenerImpl = new OnCardNoListenerImpl(mListener);
        try {
            // The Bundle parameter goes to the service unchanged; this class sets no keys.
            ret = MainAction.getAction().getService().getFinancialCardNo(cardListenerImpl, mParam);
            Log.e(TAG, "GetFinancialCardNoAction end");
        } catch (RemoteException e) {
            Log.e(TAG, "getdevinfo with remote exception", e);
            throw new CallServiceException();
        }
        // mRet receives only the synchronous return of the request call, not the card number,
        // which reaches only the listener.
        mRet = ret;
    }
}

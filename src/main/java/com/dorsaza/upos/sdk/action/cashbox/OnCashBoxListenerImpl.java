/*
 * Receives the cash box open result from the service as a Binder callback. It logs the return code
 * and forwards it unchanged to the listener given at construction.
 */
package com.dorsaza.upos.sdk.action.cashbox;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.uapi.device.cashbox.CashBoxListener;

public class OnCashBoxListenerImpl extends CashBoxListener.Stub {
    private CashBoxListener mListener;

    private static final String TAG ="OnCashBoxListenerImpl";

    public OnCashBoxListenerImpl(CashBoxListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onOpenResult(int retCode) throws RemoteException {
        Log.d(TAG, "onOpenResult retCode:" + retCode);
        mListener.onOpenResult(retCode);
    }


}

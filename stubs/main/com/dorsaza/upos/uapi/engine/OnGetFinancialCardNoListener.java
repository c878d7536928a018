/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.Bundle;

public interface OnGetFinancialCardNoListener extends IInterface {

    void onGetCardNoResult(int retCode, Bundle cardInfo) throws RemoteException;

    /**
     * This Stub has no onTransact, so a card-number result sent over Binder from another process
     * never reaches onGetCardNoResult, unlike an AIDL-generated Stub, which dispatches it.
     */
    abstract class Stub extends Binder implements OnGetFinancialCardNoListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

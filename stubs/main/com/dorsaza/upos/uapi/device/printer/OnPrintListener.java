/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.device.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OnPrintListener extends IInterface {

    void onPrintResult(int ret) throws RemoteException;

    /**
     * This Stub has no onTransact, so a print result sent over Binder from another process never
     * reaches onPrintResult, unlike an AIDL-generated Stub, which unpacks the call and invokes the
     * method.
     */
    abstract class Stub extends Binder implements OnPrintListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.externalEquipment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OnSignatureListener extends IInterface {

    void onResult(int retCode, byte[] data) throws RemoteException;

    /**
     * This Stub has no onTransact, so a signature result sent over Binder from another process
     * never reaches onResult, unlike an AIDL-generated Stub, which dispatches it.
     */
    abstract class Stub extends Binder implements OnSignatureListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

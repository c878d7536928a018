/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.device.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OnScannedListener extends IInterface {

    void onScanResult(int retCode, byte[] data) throws RemoteException;

    /**
     * This Stub has no onTransact, so a scan result sent over Binder from another process never
     * reaches onScanResult, unlike an AIDL-generated Stub, which dispatches it.
     */
    abstract class Stub extends Binder implements OnScannedListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

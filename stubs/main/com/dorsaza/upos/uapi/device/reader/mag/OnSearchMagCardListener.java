/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.device.reader.mag;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OnSearchMagCardListener extends IInterface {

    void onSearchResult(int retCode, MagCardInfoEntity cardInfo) throws RemoteException;

    /**
     * This Stub has no onTransact, so a swipe result sent over Binder from another process never
     * reaches onSearchResult, unlike an AIDL-generated Stub, which dispatches it.
     */
    abstract class Stub extends Binder implements OnSearchMagCardListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.device.modem;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OnDialListener extends IInterface {

    void onConnectResult(int ret) throws RemoteException;

    abstract class Stub extends Binder implements OnDialListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

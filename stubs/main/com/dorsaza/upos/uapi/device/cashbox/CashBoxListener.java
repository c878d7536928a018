/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.device.cashbox;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface CashBoxListener extends IInterface {

    void onOpenResult(int retCode) throws RemoteException;

    abstract class Stub extends Binder implements CashBoxListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

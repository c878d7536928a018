/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.device.cashbox;

import android.os.RemoteException;

public interface CashBoxDriver {

    void openCashBox(CashBoxListener listener) throws RemoteException;
}

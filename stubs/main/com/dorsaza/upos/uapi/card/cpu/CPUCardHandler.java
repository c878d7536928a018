/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.card.cpu;

import android.os.RemoteException;

public interface CPUCardHandler {

    boolean setPowerOn(byte[] atr) throws RemoteException;

    boolean active() throws RemoteException;

    void halt() throws RemoteException;

    void setPowerOff() throws RemoteException;

    int exchangeAPDUCmd(APDUCmd cmd) throws RemoteException;
}

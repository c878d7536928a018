/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.card.industry;

import android.os.RemoteException;

public interface IndustryCardHandler {

    boolean setPowerOn(byte[] atr) throws RemoteException;

    void setPowerOff() throws RemoteException;

    int exchangeIndustryCardCmd(IndustryCardCmd cmd) throws RemoteException;

    String getCardType() throws RemoteException;
}

/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.device.reader.icc;

import android.os.RemoteException;
import android.os.Bundle;

public interface IccCardReader {

    void searchCard(OnSearchIccCardListener listener, int timeoutMs, String[] cardTypes) throws RemoteException;

    void stopSearch() throws RemoteException;

    boolean setupReaderConfig(Bundle config) throws RemoteException;

    boolean isCardExists() throws RemoteException;
}

/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.device.scanner;

import android.os.RemoteException;
import android.os.Bundle;

public interface Scanner {

    void initScanner(Bundle config) throws RemoteException;

    void startScan(int timeout, OnScannedListener listener) throws RemoteException;

    void stopScan() throws RemoteException;
}

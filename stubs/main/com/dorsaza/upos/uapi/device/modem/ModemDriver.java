/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.device.modem;

import android.os.RemoteException;
import android.os.Bundle;

public interface ModemDriver {

    void initModem(Bundle config) throws RemoteException;

    void connect(DialParam param, OnDialListener listener) throws RemoteException;

    boolean isConnected() throws RemoteException;

    int send(byte[] data) throws RemoteException;

    int recv(byte[] buffer) throws RemoteException;

    void clrBuffer() throws RemoteException;

    void disconnect() throws RemoteException;
}

/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.device.serialport;

import android.os.RemoteException;

public interface SerialPortDriver {

    int connect(String config) throws RemoteException;

    int send(byte[] data, int length) throws RemoteException;

    int recv(byte[] buffer, int maxLength, long timeoutMs) throws RemoteException;

    void clrBuffer() throws RemoteException;

    int disconnect() throws RemoteException;
}

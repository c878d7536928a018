/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.device.logrecorder;

import android.os.RemoteException;

public interface LogRecorder {

    int openRecorder() throws RemoteException;

    int closeRecorder() throws RemoteException;

    int getStatus() throws RemoteException;

    String getLogFilePath() throws RemoteException;
}

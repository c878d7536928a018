/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.device.reader.mag;

import android.os.RemoteException;
import android.os.Bundle;

public interface MagCardReader {

    void searchCard(OnSearchMagCardListener listener, int timeoutMs) throws RemoteException;

    void searchCardEx(OnSearchMagCardListener listener, int timeoutMs, Bundle param) throws RemoteException;

    void stopSearch() throws RemoteException;

    void setIsCheckLrc(boolean check) throws RemoteException;
}

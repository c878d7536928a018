/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.device.beeper;

import android.os.RemoteException;

public interface Beeper {

    void beep(int mode) throws RemoteException;
}

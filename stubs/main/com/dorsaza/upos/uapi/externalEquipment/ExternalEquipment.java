/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.externalEquipment;

import android.os.RemoteException;
import android.os.Bundle;

public interface ExternalEquipment {

    int showExScreenSignature(Bundle param, OnSignatureListener listener) throws RemoteException;
}

/* Stand-in for the POS terminal device service API (outside code, not served by a registry): called members only. */
package com.dorsaza.upos.uapi.device.wifiprobe;

import android.os.RemoteException;

public interface WiFiProbeService {

    void openWifiStaProbe(OnSwitchListener listener) throws RemoteException;

    void closeWifiStaProbe(OnSwitchListener listener) throws RemoteException;

    void closeWifiStaProbeInfo(OnSwitchListener listener) throws RemoteException;

    void startGetStaProbeInfo() throws RemoteException;

    void registerStaCallback(OnTaskStaListener listener) throws RemoteException;

    void unregisterStaCallback(OnTaskStaListener listener) throws RemoteException;
}

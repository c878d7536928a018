/* Stand-in for the WiFi probe service of the POS terminal (test host): see DeviceEngine. */
package com.dorsaza.upos.uservice;

import com.dorsaza.upos.uapi.device.wifiprobe.OnSwitchListener;
import com.dorsaza.upos.uapi.device.wifiprobe.OnTaskStaListener;
import com.dorsaza.upos.uapi.device.wifiprobe.WiFiProbeService;

import java.util.ArrayList;
import java.util.List;

/** Keeps the probe's switches and the callbacks registered for station reports. */
public class SimWiFiProbe implements WiFiProbeService {

    public boolean probeOn;
    public boolean infoOn;
    public final List<OnTaskStaListener> callbacks = new ArrayList<>();

    @Override
    public void openWifiStaProbe(OnSwitchListener listener) {
        probeOn = true;
    }

    @Override
    public void closeWifiStaProbe(OnSwitchListener listener) {
        probeOn = false;
        infoOn = false;
    }

    @Override
    public void closeWifiStaProbeInfo(OnSwitchListener listener) {
        infoOn = false;
    }

    @Override
    public void startGetStaProbeInfo() {
        infoOn = probeOn;
    }

    @Override
    public void registerStaCallback(OnTaskStaListener listener) {
        callbacks.add(listener);
    }

    @Override
    public void unregisterStaCallback(OnTaskStaListener listener) {
        callbacks.remove(listener);
    }
}

package com.hyatta.hdms.device;

/**
 * Stand-in for a terminal vendor's device management SDK: gives this host's fixed serial.
 */
public class DeviceControlManager {
    public String getDeviceSN() {
        return "HYA20230000000001";
    }
}

package com.csii.iivp.adapter;

/**
 * Stand-in for a terminal vendor's device adapter SDK: gives this host's fixed serial.
 */
public class DeviceAdapter {
    private static final DeviceAdapter INSTANCE = new DeviceAdapter();

    public static DeviceAdapter getInstance() {
        return INSTANCE;
    }

    public String getSerialNo() {
        return "CSII2023000000001";
    }
}

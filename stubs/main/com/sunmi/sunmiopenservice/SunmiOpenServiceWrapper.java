package com.sunmi.sunmiopenservice;

/**
 * Stand-in for a POS vendor's open service: its device info, as JSON with this host's fixed
 * serial under "sn".
 */
public class SunmiOpenServiceWrapper {
    public String getDeviceInfo() {
        return "{\"sn\":\"SUNMI202300000001\"}";
    }
}

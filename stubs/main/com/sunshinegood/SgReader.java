package com.sunshinegood;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a reader vendor's SDK: fills the module's serial and certificate serial with this
 * host's fixed values.
 */
public class SgReader {
    public int getDeviceVersionInfo(byte[] moduleSn, byte[] algVersion, byte[] signVersion, byte[] certSn) {
        byte[] sn = "SG20230000000001".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(sn, 0, moduleSn, 0, Math.min(sn.length, moduleSn.length));
        System.arraycopy(sn, 0, certSn, 0, Math.min(sn.length, certSn.length));
        return 0;
    }
}

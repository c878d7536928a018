package com.althico.readsn;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

/**
 * Stand-in for a reader vendor's serial SDK: a genuine device signs the caller's challenge with
 * its serial. The signature is SM3 over the first 48 hex digits of SM3(challenge + "JLEIDR")
 * followed by the serial.
 */
public class DevInfo {
    public static final String SN = "ALT20230000000001";

    public DevSnInfo getDevSnInfo(String challenge, Object device) {
        String digest = Hex.toHexString(sm3(challenge + "JLEIDR")).toUpperCase().substring(0, 48);
        DevSnInfo info = new DevSnInfo();
        info.sn = SN;
        info.sign = sm3(digest + SN);
        return info;
    }

    private static byte[] sm3(String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        SM3Digest sm3 = new SM3Digest();
        sm3.update(data, 0, data.length);
        byte[] out = new byte[32];
        sm3.doFinal(out, 0);
        return out;
    }

    public static class DevSnInfo {
        public byte[] sign;
        public String sn;
    }
}

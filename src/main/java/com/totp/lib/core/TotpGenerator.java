package com.totp.lib.core;

import com.e.a.codec.Base32;
import com.e.a.codec.Hotp;
import com.e.a.codec.PrefsHelper;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time codes (HMAC-SHA1, 30 s steps, 6 digits) for the Base32 key stored under
 * "userkey" in the PrefsHelper store.
 */
public final class TotpGenerator {

    /**
     * Returns the current code, or "" when no valid key is stored.
     */
    public static String generate() {
        return generate(System.currentTimeMillis());
    }

    public static String generate(long timeMillis) {
        String key = PrefsHelper.getPrefs() == null ? null : PrefsHelper.getPrefs().getString("userkey", null);
        if (key == null) {
            return "";
        }
        try {
            final Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(Base32.decode(key), "HmacSHA1"));
            Hotp hotp = new Hotp(new Hotp.MacFunction() {
                @Override
                public byte[] sign(byte[] text) {
                    return mac.doFinal(text);
                }
            });
            return hotp.generate(timeMillis / 1000 / 30);
        } catch (Base32.DecodingException | GeneralSecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        }
    }
}

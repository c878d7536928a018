/*
 * Builds the parts of a device check. randomString makes a challenge from letters and digits with
 * SecureRandom, and digest hashes its UTF-8 bytes with SM3. buildSnSign then hashes the hex of
 * that digest together with the device serial.
 */
package com.veltefen.idocr.core;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * The device check of setting 10003: a random challenge, its digest, and the signature a
 * genuine device gives over the digest and its serial.
 */
public class CryptoUtil {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Each character is drawn on its own from the 62 in CHARS, so length 8 gives 62^8 possible
     * strings; length 0 gives an empty string.
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** SM3: 32 bytes. */
    public static byte[] digest(String text) {
        return HashUtils.sm3(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The SM3 of the challenge digest's hex followed by the serial, as hex. */
    public static String buildSnSign(String challengeHex, String sn) {
        // Hashes the UTF-8 bytes of the plain concatenation, with no separator between the hex and
        // the serial, and returns the hex of the 32-byte result.
        return HashUtils.digest((challengeHex + sn).getBytes(StandardCharsets.UTF_8));
    }
}

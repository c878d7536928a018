/*
 * The local time comes first, so ids made in later seconds sort after earlier ones, and the random
 * part separates ids made within the same second.
 */
package com.veltefen.idocr.core;

/**
 * Request ids: 40 characters, the time (14 digits) then 26 random hex digits.
 */
public class RandomIdUtils {
    public static String createReqId() {
        return TimeUtils.formatTime(System.currentTimeMillis()) + CodecUtils.randomHex(26);
    }
}

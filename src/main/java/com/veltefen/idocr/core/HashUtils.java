/*
 * Hashes bytes with Bouncy Castle's SM3 engine, returning either the raw 32-byte digest or its
 * hex.
 */
package com.veltefen.idocr.core;

import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * The SM3 digest, as hex.
 */
public class HashUtils {
    public static String digest(byte[] data) {
        return CodecUtils.bytesToHex(sm3(data));
    }

    static byte[] sm3(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        // Sized from the engine (32 bytes for SM3); a new digest object per call keeps calls from
        // sharing state.
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }
}

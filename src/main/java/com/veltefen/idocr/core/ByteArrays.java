package com.veltefen.idocr.core;

import java.util.Arrays;

/**
 * Content equality and hash of byte arrays (null-safe).
 */
public class ByteArrays {
    public static boolean areEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static int hashCode(byte[] data) {
        return Arrays.hashCode(data);
    }
}

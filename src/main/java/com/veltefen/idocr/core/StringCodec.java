/*
 * Converts between text and UTF-8 bytes in both directions.
 */
package com.veltefen.idocr.core;

import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Text to and from the UTF-8 bytes an ASN.1 value holds.
 */
public class StringCodec {
    public static String fromBytes(byte[] bytes) {
        // Malformed UTF-8 becomes the replacement character instead of throwing.
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] toUtf8Bytes(char[] chars) {
        java.nio.ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        // Charset.encode may return a buffer with spare capacity, so only position to limit is
        // copied. Unpaired surrogates are encoded as the replacement byte '?'.
        return Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
    }
}

/*
 * Holds a string with the tag it was read or built with, and writes the string's UTF-8 bytes under
 * that tag. getInstance accepts any object that load turns into one of these.
 */
package com.veltefen.idocr.core;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A text string: UTF8String when built here, PrintableString too when read.
 */
public class DerTextString extends Asn1Primitive implements Asn1String {
    public static final int UTF8_STRING = 0x0C;
    public static final int PRINTABLE_STRING = 0x13;

    private final int tag;
    private final String string;

    public DerTextString(String string) {
        this(UTF8_STRING, string);
    }

    /**
     * Package-private, so only code in this package can pick the tag; the tag is not checked
     * against the two constants.
     */
    DerTextString(int tag, String string) {
        this.tag = tag;
        this.string = string;
    }

    /**
     * Anything that load does not turn into a DerTextString raises IllegalArgumentException naming
     * it.
     */
    public static DerTextString getInstance(Object obj) {
        obj = load(obj);
        if (obj instanceof DerTextString) {
            return (DerTextString) obj;
        }
        throw new IllegalArgumentException("not a text string: " + obj);
    }

    public String getString() {
        return string;
    }

    @Override
    public String getEncodedHex() {
        return string;
    }

    @Override
    public void encode(Asn1OutputStream out) throws IOException {
        // Both tags write the string's UTF-8 bytes, so ASCII text encodes the same under either.
        out.writeEncoded(tag, string.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean asn1Equals(Asn1Primitive other) {
        // Compares the text only, so a UTF8String and a PrintableString with equal text are equal.
        return other instanceof DerTextString && string.equals(((DerTextString) other).string);
    }

    @Override
    public int encodedLength() {
        // Counts UTF-8 bytes, not chars: "é" is one char but 2 bytes, giving 1 + 1 + 2 = 4.
        int length = string.getBytes(StandardCharsets.UTF_8).length;
        return 1 + EncodingLengths.lengthFieldSize(length) + length;
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public int hashCode() {
        return string.hashCode();
    }

    @Override
    public String toString() {
        return string;
    }
}

/*
 * Wraps a byte array as a non-constructed ASN.1 primitive. It writes the bytes under a fixed tag,
 * compares and hashes by their content, and turns them into text through StringCodec for both
 * getEncodedHex and toString.
 */
package com.veltefen.idocr.core;

import java.io.IOException;

public class DerOctetString extends Asn1Primitive implements Asn1String {
    /**
     * The constructor stores the caller's array itself, so later changes to that array show up
     * here.
     */
    public final byte[] value;

    public DerOctetString(byte[] value) {
        this.value = value;
    }

    @Override
    public void encode(Asn1OutputStream out) throws IOException {
        out.writeEncoded(27, this.value);
    }

    @Override
    public boolean asn1Equals(Asn1Primitive other) {
        if (!(other instanceof DerOctetString)) {
            return false;
        }
        return ByteArrays.areEqual(this.value, ((DerOctetString) other).value);
    }

    @Override
    public String getEncodedHex() {
        return StringCodec.fromBytes(this.value);
    }

    @Override
    public int encodedLength() {
        // The result is one byte, plus the size of the length field, plus the content bytes.
        return EncodingLengths.lengthFieldSize(this.value.length) + 1 + this.value.length;
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public int hashCode() {
        return ByteArrays.hashCode(this.value);
    }

    @Override
    public String toString() {
        return this.getEncodedHex();
    }
}

/*
 * Encodes a sequence by DER-encoding each element in the order it was added. The joined bytes are
 * then wrapped in tag 0x30 with their length.
 */
package com.veltefen.idocr.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A SEQUENCE written as DER (tag 0x30).
 */
public class DerSequence extends Asn1Sequence {

    public DerSequence(EncodableVector v) {
        super(v);
    }

    /**
     * Rebuilt on every call. Each element is loaded to its ASN.1 object first, and each gets its
     * own output stream over the shared buffer.
     */
    private byte[] content() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (Asn1Encodable element : elements) {
            element.loadObject().encode(new Asn1OutputStream(bytes));
        }
        return bytes.toByteArray();
    }

    @Override
    public void encode(Asn1OutputStream out) throws IOException {
        out.writeEncoded(0x30, content());
    }

    @Override
    public int encodedLength() {
        try {
            // The content is encoded in full just to measure it: a 200-byte content gives 1 + 2 +
            // 200 = 203.
            int length = content().length;
            return 1 + EncodingLengths.lengthFieldSize(length) + length;
        } catch (IOException e) {
            // encodedLength cannot throw a checked exception, so an IOException from the in-memory
            // encoding is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}

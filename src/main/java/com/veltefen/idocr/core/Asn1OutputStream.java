package com.veltefen.idocr.core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes DER: a one-byte tag, the definite length, the content.
 */
public class Asn1OutputStream {
    private final OutputStream out;

    public Asn1OutputStream(OutputStream out) {
        this.out = out;
    }

    public void writeEncoded(int tag, byte[] content) throws IOException {
        out.write(tag);
        int length = content.length;
        int size = EncodingLengths.lengthFieldSize(length);
        if (size == 1) {
            out.write(length);
        } else {
            out.write(0x80 | (size - 1));
            for (int i = size - 2; i >= 0; i--) {
                out.write(length >>> (i * 8));
            }
        }
        out.write(content);
    }
}

package com.veltefen.idocr.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An ASN.1 value in its encodable form, read from and written as DER.
 */
public abstract class Asn1Primitive implements Asn1Encodable {

    public abstract void encode(Asn1OutputStream out) throws IOException;

    public abstract boolean asn1Equals(Asn1Primitive other);

    public abstract int encodedLength();

    public abstract boolean isConstructed();

    @Override
    public abstract int hashCode();

    @Override
    public Asn1Primitive loadObject() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof Asn1Primitive && asn1Equals((Asn1Primitive) other);
    }

    public byte[] getEncoded() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        encode(new Asn1OutputStream(bytes));
        return bytes.toByteArray();
    }

    /** What an object stands for: the value DER bytes hold, an encodable's primitive form, or itself. */
    static Object load(Object obj) {
        try {
            if (obj instanceof byte[]) {
                return fromByteArray((byte[]) obj);
            }
            return obj instanceof Asn1Encodable ? ((Asn1Encodable) obj).loadObject() : obj;
        } catch (IOException e) {
            throw new IllegalArgumentException("bad DER: " + e.getMessage());
        }
    }

    /** Reads exactly one DER value; a sequence is read with its elements. */
    public static Asn1Primitive fromByteArray(byte[] data) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        Asn1Primitive value = read(in);
        if (in.available() > 0) {
            throw new IOException("extra data after the value");
        }
        return value;
    }

    static Asn1Primitive read(ByteArrayInputStream in) throws IOException {
        int tag = in.read();
        if (tag < 0 || (tag & 0x1F) == 0x1F) {
            throw new IOException("missing or unsupported tag");
        }
        int length = in.read();
        if (length < 0 || length == 0x80) {
            throw new IOException("missing or indefinite length");
        }
        if (length > 0x80) {
            int count = length & 0x7F;
            length = 0;
            for (int i = 0; i < count; i++) {
                int b = in.read();
                if (b < 0 || length > 0x7FFFFF) {
                    throw new IOException("bad length");
                }
                length = (length << 8) | b;
            }
        }
        if (length > in.available()) {
            throw new IOException("value longer than the data");
        }
        byte[] content = new byte[length];
        in.read(content, 0, length);
        if (tag == 0x30) {
            EncodableVector v = new EncodableVector();
            ByteArrayInputStream elements = new ByteArrayInputStream(content);
            while (elements.available() > 0) {
                v.add(read(elements));
            }
            return new DerSequence(v);
        }
        if (tag == DerTextString.UTF8_STRING || tag == DerTextString.PRINTABLE_STRING) {
            return new DerTextString(tag, StringCodec.fromBytes(content));
        }
        return new Raw(tag, content);
    }

    /** Any other value, kept as its tag and content. */
    static final class Raw extends Asn1Primitive {
        final int tag;
        final byte[] content;

        Raw(int tag, byte[] content) {
            this.tag = tag;
            this.content = content;
        }

        @Override
        public void encode(Asn1OutputStream out) throws IOException {
            out.writeEncoded(tag, content);
        }

        @Override
        public boolean asn1Equals(Asn1Primitive other) {
            return other instanceof Raw && ((Raw) other).tag == tag && ByteArrays.areEqual(((Raw) other).content, content);
        }

        @Override
        public int encodedLength() {
            return 1 + EncodingLengths.lengthFieldSize(content.length) + content.length;
        }

        @Override
        public boolean isConstructed() {
            return (tag & 0x20) != 0;
        }

        @Override
        public int hashCode() {
            return tag ^ ByteArrays.hashCode(content);
        }
    }
}

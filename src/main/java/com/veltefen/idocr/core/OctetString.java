/*
 * Stores bytes as given, either raw octets or the DER of a value, and presents them as a tag 0x04
 * primitive. getInstance also accepts anything Asn1Primitive.load turns into a Raw with that tag.
 */
package com.veltefen.idocr.core;

import java.io.IOException;

/**
 * An OCTET STRING (tag 0x04): raw bytes, or the DER of another value.
 */
public class OctetString extends Asn1Object {
    private final byte[] octets;

    public OctetString(byte[] octets) {
        this.octets = octets;
    }

    public OctetString(Asn1Encodable value) throws IOException {
        // Encodes the value now, so later changes to it do not appear in these octets.
        this.octets = value.loadObject().getEncoded();
    }

    public static OctetString getInstance(Object obj) {
        if (obj instanceof OctetString) {
            return (OctetString) obj;
        }
        Object value = Asn1Primitive.load(obj);
        // Only tag 0x04 is taken; any other Raw, such as a 0x30 sequence, raises
        // IllegalArgumentException.
        if (value instanceof Asn1Primitive.Raw && ((Asn1Primitive.Raw) value).tag == 0x04) {
            return new OctetString(((Asn1Primitive.Raw) value).content);
        }
        throw new IllegalArgumentException("not an octet string: " + obj);
    }

    public byte[] getOctets() {
        return octets;
    }

    @Override
    public Asn1Primitive toAsn1Object() {
        // The returned Raw shares this object's array rather than a copy.
        return new Asn1Primitive.Raw(0x04, octets);
    }
}

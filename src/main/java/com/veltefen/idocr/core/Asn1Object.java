package com.veltefen.idocr.core;

import java.io.IOException;

/**
 * An ASN.1 structure that builds its encodable form on demand.
 */
public abstract class Asn1Object implements Asn1Encodable {

    public abstract Asn1Primitive toAsn1Object();

    @Override
    public Asn1Primitive loadObject() {
        return toAsn1Object();
    }

    public byte[] getEncoded() throws IOException {
        return toAsn1Object().getEncoded();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof Asn1Object
                && toAsn1Object().equals(((Asn1Object) other).toAsn1Object());
    }

    @Override
    public int hashCode() {
        return toAsn1Object().hashCode();
    }
}

package com.veltefen.idocr.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * An ASN.1 SEQUENCE: its elements in order.
 */
public abstract class Asn1Sequence extends Asn1Primitive {
    protected final List<Asn1Encodable> elements;

    protected Asn1Sequence(EncodableVector v) {
        this.elements = Collections.unmodifiableList(new ArrayList<>(v.elements));
    }

    /** A sequence as it is, the sequence an object encodes to, or the sequence DER bytes hold. */
    public static Asn1Sequence getInstance(Object obj) {
        obj = load(obj);
        if (obj instanceof Asn1Sequence) {
            return (Asn1Sequence) obj;
        }
        throw new IllegalArgumentException("not a sequence: " + obj);
    }

    public int size() {
        return elements.size();
    }

    public Enumeration getObjects() {
        return Collections.enumeration(elements);
    }

    public Asn1Encodable getObjectAt(int index) {
        return elements.get(index);
    }

    @Override
    public boolean asn1Equals(Asn1Primitive other) {
        if (!(other instanceof Asn1Sequence) || ((Asn1Sequence) other).size() != size()) {
            return false;
        }
        try {
            for (int i = 0; i < size(); i++) {
                if (!getObjectAt(i).loadObject().equals(((Asn1Sequence) other).getObjectAt(i).loadObject())) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean isConstructed() {
        return true;
    }

    @Override
    public int hashCode() {
        int hash = size();
        for (Asn1Encodable element : elements) {
            hash = hash * 31 + element.hashCode();
        }
        return hash;
    }
}

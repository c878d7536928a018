package com.veltefen.idocr.core;

/**
 * An AlgorithmIdentifier: the SEQUENCE of an algorithm's OID and its parameters.
 */
public class AlgorithmIdentifier extends Asn1Object {
    private final Asn1Sequence sequence;

    public AlgorithmIdentifier(Asn1Sequence sequence) {
        if (sequence.size() < 1 || sequence.size() > 2) {
            throw new IllegalArgumentException("Bad sequence size: " + sequence.size());
        }
        this.sequence = sequence;
    }

    public static AlgorithmIdentifier getInstance(Object obj) {
        if (obj instanceof AlgorithmIdentifier) {
            return (AlgorithmIdentifier) obj;
        }
        return new AlgorithmIdentifier(Asn1Sequence.getInstance(obj));
    }

    @Override
    public Asn1Primitive toAsn1Object() {
        return sequence;
    }
}

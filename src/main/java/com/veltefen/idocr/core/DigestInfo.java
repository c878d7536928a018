/*
 * Pairs an algorithm identifier with an octet string holding a digest, and converts to and from a
 * two-element DER sequence. The sequence order is always algorithm first, then digest. Instances
 * can be built from raw digest bytes, from an encodable object, or from a parsed sequence.
 */
package com.veltefen.idocr.core;

import java.io.IOException;
import java.util.Enumeration;

public class DigestInfo extends Asn1Object {
    public DigestInfo(AlgorithmIdentifier digAlgId, byte[] digest) {
        this.digest = new OctetString(digest);
        this.digestAlgorithm = digAlgId;
    }

    public DigestInfo(AlgorithmIdentifier digAlgId, Asn1Encodable p)
            throws IOException {
        this.digest = new OctetString(p);
        this.digestAlgorithm = digAlgId;
    }

    /**
     * Any sequence whose size is not exactly two is rejected. Element 0 is read as the algorithm
     * and element 1 as the digest.
     */
    public DigestInfo(Asn1Sequence obj) {
        if (obj.size() != 2) {
            throw new IllegalArgumentException("Bad sequence size: " + obj.size());
        }
        Enumeration e = obj.getObjects();
        digestAlgorithm = AlgorithmIdentifier.getInstance(e.nextElement());
        digest = OctetString.getInstance(e.nextElement());
    }

    /**
     * Returns an existing DigestInfo unchanged and null for null. Anything else goes through
     * Asn1Sequence.getInstance and the size check.
     */
    public static DigestInfo getInstance(
            Object obj) {
        if (obj instanceof DigestInfo) {
            return (DigestInfo) obj;
        } else if (obj != null) {
            return new DigestInfo(Asn1Sequence.getInstance(obj));
        }

        return null;
    }

    public AlgorithmIdentifier getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public OctetString getDigest() {
        return digest;
    }

    public Asn1Primitive getDigestObject()
            throws IOException {
        // Parses the stored octets as a DER object, so this throws IOException when the digest
        // bytes are not valid encoding.
        return Asn1Primitive.fromByteArray(digest.getOctets());
    }

    @Override
    public Asn1Primitive toAsn1Object() {
        // The algorithm is added before the digest so the output matches the order the sequence
        // constructor expects.
        EncodableVector v = new EncodableVector();
        v.add(this.digestAlgorithm);
        v.add(digest);
        return new DerSequence(v);
    }

    public AlgorithmIdentifier digestAlgorithm;
    public OctetString digest;
}

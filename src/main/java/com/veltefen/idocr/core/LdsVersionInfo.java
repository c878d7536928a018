/*
 * Holds two text values, an LDS version and a Unicode version, and maps them to and from a
 * two-element DER sequence. Element 0 is always the LDS version and element 1 the Unicode version,
 * both when reading and when writing.
 */
package com.veltefen.idocr.core;

public class LdsVersionInfo extends Asn1Object {

    /**
     * Sizes other than two throw. Each element is converted through DerTextString.getInstance,
     * which decides what it accepts.
     */
    public LdsVersionInfo(Asn1Sequence sequence) {
        if (sequence.size() != 2) {
            throw new IllegalArgumentException("sequence wrong size for LDSVersionInfo");
        }
        this.ldsVersion = DerTextString.getInstance(sequence.getObjectAt(0));
        this.unicodeVersion = DerTextString.getInstance(sequence.getObjectAt(1));
    }

    /**
     * Returns the same object when it is already this type and null for null. Otherwise it builds
     * from a sequence.
     */
    public static LdsVersionInfo getInstance(Object obj) {
        if (obj instanceof LdsVersionInfo) {
            return (LdsVersionInfo) obj;
        } else if (obj != null) {
            return new LdsVersionInfo(Asn1Sequence.getInstance(obj));
        } else {
            return null;
        }
    }

    @Override
    public Asn1Primitive toAsn1Object() {
        // The order here must match the reading order in the sequence constructor.
        EncodableVector v = new EncodableVector();
        v.add(ldsVersion);
        v.add(unicodeVersion);
        return new DerSequence(v);
    }

    public String getLdsVersion() {
        return ldsVersion.getString();
    }

    public String getUnicodeVersion() {
        return unicodeVersion.getString();
    }

    public LdsVersionInfo(String ldsVersion, String unicodeVersion) {
        this.ldsVersion = new DerTextString(ldsVersion);
        this.unicodeVersion = new DerTextString(unicodeVersion);
    }

    public DerTextString ldsVersion;
    public DerTextString unicodeVersion;
}

/*
 * An ordered, growable list of the elements for a sequence; duplicates and nulls are kept just as
 * they were added.
 */
package com.veltefen.idocr.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The elements of a sequence being built, in order.
 */
public class EncodableVector {
    final List<Asn1Encodable> elements = new ArrayList<>();

    public void add(Asn1Encodable element) {
        elements.add(element);
    }
}

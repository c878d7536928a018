package com.veltefen.idocr.core;

/**
 * An ASN.1 value that reads as a string.
 */
public interface Asn1String {
    String getEncodedHex();
}

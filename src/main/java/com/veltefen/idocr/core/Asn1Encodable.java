/*
 * Declares one method that returns an object's ASN.1 primitive form.
 */
package com.veltefen.idocr.core;

import java.io.IOException;

public interface Asn1Encodable {

    Asn1Primitive loadObject() throws IOException;
}

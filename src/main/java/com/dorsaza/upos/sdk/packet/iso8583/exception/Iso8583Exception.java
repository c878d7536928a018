/*
 * A CoreException that always passes the fixed module name "ISO8583Error" to the superclass,
 * together with the caller's reason text.
 */
package com.dorsaza.upos.sdk.packet.iso8583.exception;

import com.dorsaza.upos.sdk.SDKInterface;
import com.dorsaza.upos.sdk.core.base.exception.CoreException;

public class Iso8583Exception extends CoreException implements SDKInterface {

    private static final String strModule = "ISO8583Error";
    private static final long serialVersionUID = 1L;

    public Iso8583Exception(String strReason) {
        super(strModule, strReason);
    }
}

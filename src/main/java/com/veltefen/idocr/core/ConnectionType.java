/*
 * Names the only link NfcManager.connect opens, IsoDep; connect uses it only in its error text.
 */
package com.veltefen.idocr.core;

/**
 * How NfcManager talks to a tag.
 */
public enum ConnectionType {
    NFC_ISO_DEP
}

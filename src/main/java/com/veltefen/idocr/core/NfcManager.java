/*
 * Keeps the connected IsoDep in a static field. connect opens it with a 5-second timeout, and the
 * read's transceive lambda uses it. release, called from finish, clears and closes it.
 */
package com.veltefen.idocr.core;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import java.io.IOException;
import java.util.Arrays;

/**
 * The one NFC connection the SDK holds while it reads a card.
 */
public class NfcManager {
    public static IsoDep isoDep;
    public static NfcManager instance;

    public static synchronized NfcManager getInstance() {
        if (instance == null) {
            instance = new NfcManager();
        }
        return instance;
    }

    public boolean isSupported(Tag tag) {
        // Compares against the IsoDep class name, which is the entry Android puts in a tag's tech
        // list.
        return Arrays.asList(tag.getTechList()).contains(IsoDep.class.getName());
    }

    public void connect(ConnectionType type, Tag tag) throws IOException {
        // IsoDep.get gives null for a tag without that tech; the type is used only in the error
        // message.
        IsoDep dep = IsoDep.get(tag);
        if (dep == null) {
            throw new IOException("tag has no " + type);
        }
        dep.connect();
        // The field is assigned only after connect and setTimeout both succeed, so a failed
        // connect leaves the earlier value in place.
        dep.setTimeout(5000);
        isoDep = dep;
    }

    public void release() {
        IsoDep dep = isoDep;
        // Cleared before closing, so a second release, or a transceive after it, finds null. A
        // close error is logged, not thrown.
        isoDep = null;
        if (dep != null) {
            try {
                dep.close();
            } catch (IOException e) {
                Logger.logError(e);
            }
        }
    }
}

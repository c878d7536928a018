/*
 * startRead and stopRead bracket reader mode for one activity. The adapter returned by startRead
 * is what stopRead needs, and a null return means nothing was enabled.
 */
package com.jalvelio.webproject.util.nfc;

import android.app.Activity;
import android.nfc.NfcAdapter;

/**
 * Reads ID cards over NFC while an activity is in front: reader mode hands each card to the callback.
 */
public final class IdCardReader {
    /** Returns the adapter reading, or null when there is no NFC or it is off (the callback hears which). */
    public static NfcAdapter startRead(Activity activity, NfcCallback callback) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter == null || !adapter.isEnabled()) {
            callback.onNfcUnavailable(adapter != null);
            return null;
        }
        // Listens for NFC-A and NFC-B cards and skips the NDEF check, so the raw tag goes to
        // onTag; reader mode has to be enabled while the activity is resumed.
        adapter.enableReaderMode(activity, callback::onTag,
                NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
        return adapter;
    }

    public static void stopRead(Activity activity, NfcAdapter adapter) {
        // A null from startRead is accepted here and does nothing.
        if (adapter != null) {
            adapter.disableReaderMode(activity);
        }
    }
}

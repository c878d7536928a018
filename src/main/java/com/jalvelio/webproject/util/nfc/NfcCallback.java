/*
 * onTag gets each card while reader mode is on; onNfcUnavailable is called instead when reader
 * mode could not start.
 */
package com.jalvelio.webproject.util.nfc;

import android.nfc.Tag;

/**
 * Hears the cards presented to the NFC reader, or why there is no reader.
 */
public interface NfcCallback {
    void onTag(Tag tag);

    /** supported: the device has NFC but it is switched off; false: no NFC hardware. */
    void onNfcUnavailable(boolean supported);
}

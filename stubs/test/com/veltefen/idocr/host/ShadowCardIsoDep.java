/*
 * IsoDep becomes a pipe to one card.
 */
package com.veltefen.idocr.host;

import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * Test host: puts a card stand-in in the NFC field. Every IsoDep's transceive goes to the card;
 * with no card, or a card that does not answer, the tag is lost.
 */
@Implements(IsoDep.class)
public class ShadowCardIsoDep extends ShadowIsoDep {
    public static volatile VelteFenReadCardCallBack card;

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws TagLostException {
        VelteFenReadCardCallBack present = card;
        // Unlike the platform, no connect() comes first.
        byte[] answer = present == null ? null : present.transceive(data);
        if (answer == null) {
            throw new TagLostException("no card in the field");
        }
        return answer;
    }
}

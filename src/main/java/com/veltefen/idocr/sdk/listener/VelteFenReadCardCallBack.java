package com.veltefen.idocr.sdk.listener;

/**
 * A caller's channel to a card: sends one command APDU and returns the card's response APDU
 * (data and status word), or null when the card cannot be reached.
 */
public interface VelteFenReadCardCallBack {
    byte[] transceive(byte[] apdu);
}

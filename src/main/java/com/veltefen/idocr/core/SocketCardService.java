/*
 * Adapts the caller's VelteFenReadCardCallBack to the SCUBA CardService interface, so code written
 * against CardService sends its APDUs through the callback. open and close only change the service
 * state. transmit hands the command bytes to the callback, and a missing answer marks the
 * connection lost for good.
 */
package com.veltefen.idocr.core;

import com.veltefen.idocr.sdk.listener.VelteFenReadCardCallBack;

import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;

/**
 * A card service over the caller's APDU channel: each command goes to the callback, whose answer
 * is the card's response.
 */
public class SocketCardService extends CardService {
    public final VelteFenReadCardCallBack callBack;
    /**
     * Set by the first failed transmit and never cleared, not even by close or open.
     */
    private boolean lost;

    public SocketCardService(VelteFenReadCardCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void open() {
        // No channel is opened here; only the state changes.
        state = SESSION_STARTED_STATE;
    }

    @Override
    public boolean isOpen() {
        return state == SESSION_STARTED_STATE;
    }

    @Override
    public ResponseAPDU transmit(CommandAPDU command) throws CardServiceException {
        byte[] response = callBack.transceive(command.getBytes());
        // A response needs at least the two status bytes, so a null, empty or one-byte answer is
        // treated as a lost card.
        if (response == null || response.length < 2) {
            lost = true;
            throw new CardServiceException("no response from the card");
        }
        return new ResponseAPDU(response);
    }

    @Override
    public byte[] getATR() {
        // No answer-to-reset is available over the callback.
        return null;
    }

    @Override
    public void close() {
        state = SESSION_STOPPED_STATE;
    }

    /** The callback stopped answering. */
    @Override
    public boolean isConnectionLost(Exception e) {
        // Ignores the exception and reports only whether a transmit has failed.
        return lost;
    }
}

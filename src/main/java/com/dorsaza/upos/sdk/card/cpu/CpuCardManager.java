package com.dorsaza.upos.sdk.card.cpu;

import android.util.Log;

import com.dorsaza.upos.sdk.SDKInterface;
import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.action.card.ic.IcCardInitAction;
import com.dorsaza.upos.sdk.action.card.ic.IcExchangeAction;
import com.dorsaza.upos.sdk.action.card.ic.IcQuitAction;
import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;

/**
 * ic card Class. contains the card initialize, exchange APDU/commands with card...
 *
 */
public class CpuCardManager implements SDKInterface {
    private static final String TAG = "IcCardManager";

    private IcCardStatus mStatus = IcCardStatus.QUITED;

    /**
     * sent apudata to ic card
     * @param apdu input
     * @return the operation result
     * @throws SdkException if execute action failed
     * @throws CallServiceException if call service error
     */
    public int exchange(Apdu apdu) throws SdkException, CallServiceException {
        Action action = null;

        // The service must exist and be logged in. By precedence this reads as null OR (not null
        // AND not LOGINED).
        if (MainAction.getAction() == null
                || MainAction.getAction() != null
                && MainAction.getAction().getStatus() != MainAction.ServiceStatus.LOGINED) {
            Log.e(TAG, "main action is " + MainAction.getAction() + " in IcCardManager exchange");
            if (MainAction.getAction() != null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }

            throw new SdkException();
        }

        if (MainAction.getAction().getReader() == null) {
            Log.e(TAG, "failed to get reader when exchange cpu card");
            throw new SdkException();
        }

        // Only a successful init sets INITED. A failed init or quit leaves or puts it back to
        // QUITED, and exchange then throws.
        if (mStatus != IcCardStatus.INITED) {
            Log.e(TAG, "ic card is not inited");
            throw new SdkException();
        }

        action = new IcExchangeAction(apdu);
        // The result is cast to int, so the action must return an Integer or this throws
        // ClassCastException.
        action.execute(null);
        return (int) action.getRet();
    }

    /**
     * It should be called before exchange(), used to init card status
     * @param atr returned atr of card
     * @param cardType input card type
     * @return the operation result
     * @throws SdkException if execute action failed
     * @throws CallServiceException if call service error
     */
    public synchronized boolean init(byte[] atr, CardSlotTypeEnum cardType) throws SdkException, CallServiceException {
        Action action = null;

        if (MainAction.getAction() == null
                || MainAction.getAction() != null
                && MainAction.getAction().getStatus() != MainAction.ServiceStatus.LOGINED) {
            Log.e(TAG, "main action is " + MainAction.getAction() + " in IcCardManager init");
            if (MainAction.getAction() != null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }

            throw new SdkException();
        }

        if (MainAction.getAction().getReader() == null) {
            Log.e(TAG, "failed to get reader when init cpu card");
            throw new SdkException();
        }

        byte[] atrData = atr;
        // A null or empty atr is swapped for a zeroed 512-byte buffer, so the init action always
        // gets an array to fill. The caller then cannot see that buffer's contents.
        if (atr == null || atr.length <= 0) {
            atrData = new byte[512];
        }

        action = new IcCardInitAction(atrData, cardType);
        action.execute(null);
        // Unboxing the result; a null return would throw NullPointerException here.
        boolean res = (boolean) action.getRet();

        // A false result leaves mStatus unchanged, so a card inited earlier stays INITED.
        if (res) {
            mStatus = IcCardStatus.INITED;
        }
        return res;
    }

    /**
     * used to stop ic card
     * @throws SdkException if execute action failed
     * @throws CallServiceException if call service error
     */
    public synchronized void quit() throws SdkException, CallServiceException {
        if (MainAction.getAction() == null
                || MainAction.getAction() != null
                && MainAction.getAction().getStatus() != MainAction.ServiceStatus.LOGINED) {
            Log.e(TAG, "main action is " + MainAction.getAction() + " in IcCardManager quit");
            if (MainAction.getAction() != null) {
                Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
            }

            throw new SdkException();
        }

        if (MainAction.getAction().getReader() == null) {
            Log.e(TAG, "failed to get reader when quit cpu card");
            throw new SdkException();
        }

        Action action = new IcQuitAction();
        action.execute(null);
        // Set only after execute returns normally; if the quit action throws, the status keeps its
        // previous value.
        mStatus = IcCardStatus.QUITED;
    }

    enum IcCardStatus {
        INITED,
        QUITED
    }
}

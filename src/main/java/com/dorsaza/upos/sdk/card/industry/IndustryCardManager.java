/*
 * Drives an industry card by building and executing actions for init, exchange, getCardType and
 * quit. Every method first requires a MainAction whose status is LOGINED and whose reader is not
 * null; otherwise it logs and throws SdkException. The shared mStatus field links the calls: a
 * true result from init sets INITED, quit sets QUITED, and exchange refuses to run unless the
 * status is INITED, so init must come first. Each call executes a new action with a null argument
 * and casts its getRet result to the method's return type.
 */
package com.dorsaza.upos.sdk.card.industry;

import android.util.Log;

import com.dorsaza.upos.sdk.SDKInterface;
import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.action.card.industry.IndustryCardInitAction;
import com.dorsaza.upos.sdk.action.card.industry.IndustryExchangeAction;
import com.dorsaza.upos.sdk.action.card.industry.IndustryGetCardTypeAction;
import com.dorsaza.upos.sdk.action.card.industry.IndustryQuitAction;
import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;

/**
 * ic card Class. contains the card initialize, exchange APDU/commands with card...
 *
 */
public class IndustryCardManager implements SDKInterface {
    private static final String TAG = "IndustryCardManager";

    /**
     * Starts as QUITED, so exchange throws until an init succeeds.
     */
    private IndustryCardStatus mStatus = IndustryCardStatus.QUITED;

    /**
     * sent apudata to ic card
     * @param apdu input
     * @return the operation result
     * @throws SdkException if execute action failed
     * @throws CallServiceException if call service error
     */
    public int exchange(IndustryCardApdu apdu) throws SdkException, CallServiceException {
        Action action = null;

        // && binds tighter than ||, so this throws when there is no main action or when its status
        // is anything other than LOGINED.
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

        // Only exchange checks this state; getCardType and quit run whether or not the card was
        // initialised.
        if (mStatus != IndustryCardStatus.INITED) {
            Log.e(TAG, "ic card is not inited");
            throw new SdkException();
        }

        action = new IndustryExchangeAction(apdu);
        action.execute(null);
        // The action's result is unboxed to int and returned as is; this method does not interpret
        // it.
        return (int) action.getRet();
    }

    /**
     * Uses the same login and reader checks as the other methods but needs no prior init; the
     * action's result is cast to String.
     */
    public synchronized String getCardType() throws SdkException, CallServiceException {
        Action action = null;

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

        action = new IndustryGetCardTypeAction();
        action.execute(null);
        return (String)action.getRet();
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
        // When atr is null or empty, a new 512-byte array is passed in its place. Anything the
        // action writes into that array is not visible to the caller.
        if (atr == null || atr.length <= 0) {
            atrData = new byte[512];
        }

        action = new IndustryCardInitAction(atrData, cardType);
        action.execute(null);
        // Unboxes the action's result, so the action must return a Boolean for this cast to
        // succeed.
        boolean res = (boolean) action.getRet();

        // A false result leaves mStatus unchanged. If an earlier init had succeeded, the status
        // stays INITED.
        if (res) {
            mStatus = IndustryCardStatus.INITED;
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

        Action action = new IndustryQuitAction();
        action.execute(null);
        // This runs only after execute returns normally; if execute throws, the status keeps its
        // previous value.
        mStatus = IndustryCardStatus.QUITED;
    }

    /**
     * The two states that gate exchange: INITED after a successful init and QUITED after quit or
     * at construction.
     */
    enum IndustryCardStatus {
        INITED,
        QUITED
    }
}

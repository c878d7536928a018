/*
 * Manages one PSAM session at a time: init opens a slot, exchange sends APDUs through it and quit
 * closes it. mStatus and mSlot are the shared state. Exchange and quit require INITED, and init
 * requires QUITED. These three methods are synchronized on the instance, so their checks and
 * updates do not interleave. setConfig does not touch that state. Every call first requires the
 * main action to be logged in, and failures log a reason and throw a bare SdkException.
 */
package com.dorsaza.upos.sdk.card.psam;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.SDKInterface;
import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.action.card.psam.PsamCardInitAction;
import com.dorsaza.upos.sdk.action.card.psam.PsamExchangeAction;
import com.dorsaza.upos.sdk.action.card.psam.PsamQuitAction;
import com.dorsaza.upos.sdk.action.card.psam.SetConfigAction;
import com.dorsaza.upos.sdk.card.cpu.Apdu;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;

import java.util.Map;

public class PsamCardManager implements SDKInterface {

    private static final String TAG = "PsamCardManager";
    /**
     * Session state of this manager. It moves to INITED only on a successful init and back to
     * QUITED in quit.
     */
    enum PsamCardStatus {
        INITED, QUITED;
    }

    private PsamCardStatus mStatus = PsamCardStatus.QUITED;
    /**
     * Slot recorded by the last successful init and used by exchange and quit; quit does not clear
     * it.
     */
    private PsamSlotNoEnum mSlot;

    public synchronized int exchange(Apdu aApdu) throws SdkException, CallServiceException {
        // Passes only when the main action exists and reports LOGINED.
        if (MainAction.getAction() != null && (MainAction.getAction() == null ||
                (MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED))) {
            if (mStatus != PsamCardStatus.INITED) {
                Log.e(TAG, "psam card is not inited");
                throw new SdkException();
            }

            // Uses the slot recorded by init and passes the APDU on as given.
            Action action = new PsamExchangeAction(mSlot, aApdu);
            action.execute(null);
            return (Integer) action.getRet();
        }

        Log.e(TAG, "main action is " + MainAction.getAction() + " in PsamCardManager exchange");
        if (MainAction.getAction() != null) {
            Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
        }
        throw new SdkException();
    }

    public synchronized boolean init(PsamSlotNoEnum aSlotNo, byte[] ATR) throws SdkException,
            CallServiceException {
        if (MainAction.getAction() != null && (MainAction.getAction() == null ||
                (MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED))) {
            try {
                // Asks the service for a reader on the slot's number, and no reader means failure.
                // A RemoteException from the call is also turned into SdkException.
                if (MainAction.getAction().getService().getIccCardReader(aSlotNo.toInt()) == null) {
                    Log.e(TAG, "slot no " + aSlotNo + " with no card slot");
                    throw new SdkException();
                }
            } catch (RemoteException e) {
                Log.e(TAG, "", e);
                throw new SdkException();
            }
            // This check runs after the slot probe, so a second init without quit still contacts
            // the service before failing.
            if (mStatus != PsamCardStatus.QUITED) {
                Log.e(TAG, "psam slot " + mSlot + " not quited");
                throw new SdkException();
            }

            Action action = new PsamCardInitAction(aSlotNo, ATR);
            action.execute(null);

            boolean ret = (Boolean) action.getRet();
            // State and slot change only on success. A false result leaves the manager QUITED, so
            // init can be retried.
            if (ret) {
                mStatus = PsamCardStatus.INITED;
                mSlot = aSlotNo;
            }

            return ret;
        }

        Log.e(TAG, "main action is " + MainAction.getAction() + " in PsamCardManager init");
        if (MainAction.getAction() != null) {
            Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
        }
        throw new SdkException();
    }

    public synchronized void quit() throws SdkException, CallServiceException {
        if (MainAction.getAction() != null && (MainAction.getAction() == null ||
                (MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED))) {
            if (mStatus != PsamCardStatus.INITED) {
                Log.e(TAG, "psam card is not inited");
                throw new SdkException();
            }

            Action action = new PsamQuitAction(mSlot);
            action.execute(null);

            // Set to QUITED after execute returns, whatever result the action stored. If execute
            // throws, the state stays INITED.
            mStatus = PsamCardStatus.QUITED;
            return;
        }

        Log.e(TAG, "main action is " + MainAction.getAction() + " in PsamCardManager quit");
        if (MainAction.getAction() != null) {
            Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
        }
        throw new SdkException();
    }

    public boolean setConfig(Map<PsamSlotNoEnum, Bundle> aOptions) throws SdkException,
            CallServiceException {
        if (MainAction.getAction() != null && (MainAction.getAction() == null ||
                (MainAction.getAction().getStatus() == MainAction.ServiceStatus.LOGINED))) {
            // A null map counts as success, and no action is run.
            if (aOptions == null) {
                Log.e(TAG, "options is null");
                return true;
            }

            Action action = new SetConfigAction(aOptions);
            action.execute(null);
            return (Boolean) action.getRet();
        }

        Log.e(TAG, "main action is " + MainAction.getAction() + " in setConfig");
        if (MainAction.getAction() != null) {
            Log.e(TAG, "main action status is " + MainAction.getAction().getStatus());
        }
        throw new SdkException();
    }
}

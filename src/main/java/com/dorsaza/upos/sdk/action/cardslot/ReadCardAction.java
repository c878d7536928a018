/*
 * Starts card reading on each requested slot by building one sub-action per slot type. It then
 * runs them in turn while holding this object's lock and stores the set of slot types they return
 * in mRet. Swipe sub-actions also get the extra data map, while ICC and RF ones get the card-type
 * filter. Every sub-action gets the timeout, the listener and this instance.
 */
package com.dorsaza.upos.sdk.action.cardslot;

import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.cardslot.sub.ReadIccCardAction;
import com.dorsaza.upos.sdk.action.cardslot.sub.ReadSwipeCardAction;
import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.cardslot.CardTypeEnum;
import com.dorsaza.upos.sdk.cardslot.OnCardInfoListener;
import com.dorsaza.upos.sdk.exception.CallServiceException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReadCardAction extends Action {
    private Set<CardSlotTypeEnum> mSlotTypes;
    private Set<CardTypeEnum> mCardTypes;
    private int mTimeout;
    private Map<String, String> mData;
    private OnCardInfoListener mListener;
    private static final String TAG = "ReadCardAction";
    public enum ReadCardStatus {
        START_ACTION, START_LISTENER, LISTENED;
    }

    /**
     * Starts as LISTENED; execute sets START_ACTION, then START_LISTENER once any sub-action is
     * built, so with no usable slot it stays at START_ACTION.
     */
    public ReadCardStatus status = ReadCardStatus.LISTENED;
    public ReadCardAction(Set<CardSlotTypeEnum> slots, Set<CardTypeEnum> types, int timeout,
                          OnCardInfoListener listener, Map<String, String> data) {
        mSlotTypes = slots;
        mTimeout = timeout;
        mListener = listener;
        mCardTypes = types;
        mData = data;
    }

    @Override
    public void execute(String params) throws CallServiceException {
        status = ReadCardStatus.START_ACTION;
        List<Action> actions = new ArrayList<Action>();
        for (CardSlotTypeEnum slotType : mSlotTypes) {
            Action action;
            switch (slotType) {
                case SWIPE:
                    action = new ReadSwipeCardAction(mTimeout, mListener, this, mData);
                    break;

                case ICC1:
                case ICC2:
                case ICC3:
                case RF:
                    // No card types means a magnetic card only, which these readers cannot read.
                    if (mCardTypes == null) {
                        continue;
                    }
                    // The constructor keeps the caller's set rather than a copy, so this removal
                    // changes it for the caller too; an unmodifiable set throws, which is only
                    // logged, and the set is passed on with MAG_CARD still in it.
                    try {
                        mCardTypes.remove(CardTypeEnum.MAG_CARD);
                    } catch (UnsupportedOperationException e) {
                        Log.e(TAG, e.getMessage());
                    }

                    action = new ReadIccCardAction(mTimeout, mListener, slotType, mCardTypes, this);
                    break;

                default:
                    // Any other slot type gets no sub-action.
                    continue;
            }

            status = ReadCardStatus.START_LISTENER;
            actions.add(action);
        }

        synchronized(this) {
            Set<CardSlotTypeEnum> ret = new HashSet<CardSlotTypeEnum>();
            for (Action action : actions) {
                action.execute(null);
                // A sub-action's result is a slot type or null, and nulls are dropped; for
                // example, SWIPE returning SWIPE and ICC1 returning null give the set {SWIPE}.
                CardSlotTypeEnum cardSlotTypeEnum = (CardSlotTypeEnum) action.getRet();
                if (cardSlotTypeEnum != null) {
                    ret.add(cardSlotTypeEnum);
                }
            }
            mRet = ret;
        }
    }
}

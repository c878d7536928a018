/*
 * Applies per-slot configuration bundles by running a SetSwipeConfigAction or SetIccConfigAction
 * for each map entry. It sets mRet to false if any ICC or RF configuration reports failure, and
 * leaves it true otherwise.
 */
package com.dorsaza.upos.sdk.action.cardslot;

import android.os.Bundle;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.cardslot.sub.SetIccConfigAction;
import com.dorsaza.upos.sdk.action.cardslot.sub.SetSwipeConfigAction;
import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.exception.CallServiceException;

import java.util.Map;

public class SetConfigAction extends Action {
    private Map<CardSlotTypeEnum, Bundle> mOptions;
    public SetConfigAction(Map<CardSlotTypeEnum, Bundle> options) {
        mOptions = options;
    }

    @Override
    public void execute(String params) throws CallServiceException {
        // Starts true, so an empty map counts as success; only ICC and RF results can clear it,
        // the swipe result is never read, and keys not listed in the switch are skipped.
        mRet = true;
        for (Map.Entry<CardSlotTypeEnum, Bundle> entry : mOptions.entrySet()) {
            Action action = null;
            switch (entry.getKey()) {
                case SWIPE:
                    action = new SetSwipeConfigAction(entry.getValue());
                    action.execute(null);
                    break;

                case ICC1:
                case ICC2:
                case ICC3:
                case RF:
                    action = new SetIccConfigAction(entry.getKey(), entry.getValue());
                    action.execute(null);
                    if (((boolean)action.getRet()) != true) {
                        mRet = false;
                    }
                    break;
            }
        }
    }
}

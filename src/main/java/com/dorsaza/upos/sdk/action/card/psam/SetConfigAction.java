/*
 * Applies a reader configuration Bundle to each PSAM slot in the map, one slot at a time in the
 * map's iteration order. mRet starts true and ends as the last result applied. The loop stops at
 * the first slot whose setup returns false, leaving later slots unconfigured. Slots with no reader
 * are skipped without changing mRet, and an empty map leaves mRet true.
 */
package com.dorsaza.upos.sdk.action.card.psam;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.card.psam.PsamSlotNoEnum;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;

import java.util.Map;

public class SetConfigAction extends Action {
    private static final String TAG = "SetConfigAction";
    private Map<PsamSlotNoEnum, Bundle> mOptions;

    public SetConfigAction(Map<PsamSlotNoEnum, Bundle> options) {
        mOptions = options;
    }

    @Override
    public void execute(String cardType) throws CallServiceException {
        mRet = true;
        for (Map.Entry<PsamSlotNoEnum, Bundle> pair : mOptions.entrySet()) {
            try {
                IccCardReader reader = MainAction.getAction().getService().getIccCardReader(pair.getKey().toInt());
                if (reader != null) {
                    mRet = reader.setupReaderConfig(pair.getValue());
                    if (!((boolean) mRet))
                        return;
                }
            } catch (RemoteException e) {
                Log.e(TAG, "psam set config with remote exception", e);
                // A RemoteException on any slot ends the loop, and slots configured before it keep
                // their new settings.
                throw new CallServiceException();
            }
        }
    }
}

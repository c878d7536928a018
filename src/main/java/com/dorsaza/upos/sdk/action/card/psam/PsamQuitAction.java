/*
 * Shuts down the PSAM card in a given slot. It halts the card, powers it off through the CPU card
 * handler for that slot's reader, and then clears the IC reader held by MainAction. mRet is not
 * set here. A RemoteException from either card call is logged and rethrown as
 * CallServiceException.
 */
package com.dorsaza.upos.sdk.action.card.psam;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.card.psam.PsamSlotNoEnum;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.card.cpu.CPUCardHandler;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;

public class PsamQuitAction extends Action {
    private final String TAG = "PsamQuitAction";
    private PsamSlotNoEnum mSlotNo;

    public PsamQuitAction(PsamSlotNoEnum slotNo) {
        mSlotNo = slotNo;
    }

    @Override
    public void execute(String cardType) throws CallServiceException {
        try {
            IccCardReader icReader = MainAction.getAction().getService().getIccCardReader(mSlotNo.toInt());
            CPUCardHandler handler = MainAction.getAction().getService().getCPUCardHandler(icReader);
            // The halt is sent while the card still has power, before it is cut. If either call
            // throws, the shared reader is not cleared.
            handler.halt();
            handler.setPowerOff();

            // clear the current IC reader
            MainAction.getAction().updateIcReader(null);
        } catch (RemoteException e) {
            Log.e(TAG, "psam quit with remote exception", e);
            throw new CallServiceException();
        }
    }

}

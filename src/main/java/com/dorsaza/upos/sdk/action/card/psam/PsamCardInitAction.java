/*
 * Starts a PSAM card in one slot. It gets the IC reader for the slot number, wraps it in a CPU
 * card handler, powers the card on into a 256-byte ATR buffer, then activates it. mRet is false if
 * power-on fails and otherwise holds the activation result. The caller's ATR array, when given,
 * receives the leading bytes of that buffer.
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

public class PsamCardInitAction extends Action {
    private static final String TAG = "PsamCardInitAction";
    private PsamSlotNoEnum mSlotNo;
    private byte[] mAtr;

    public PsamCardInitAction(PsamSlotNoEnum slotNo, byte[] atr) {
        mAtr = atr;
        mSlotNo = slotNo;
    }

    @Override
    public void execute(String cardType) throws CallServiceException {
        try {
            IccCardReader icReader = MainAction.getAction().getService().getIccCardReader(mSlotNo.toInt());
            CPUCardHandler handler = MainAction.getAction().getService().getCPUCardHandler(icReader);
            // setPowerOn fills this buffer, which is copied into mAtr once activation has run.
            byte[] atrInfo = new byte[256];
            boolean resetResult = handler.setPowerOn(atrInfo);
            boolean pwrRes = true, chkRes = true;
            // If power-on fails, execute returns at once, so active() is never called and the
            // caller's ATR array is left untouched.
            if (!resetResult) {
                mRet = false;
                return;
            }
            chkRes = handler.active();
            // Only arrays of at least 4 bytes receive a copy, and the copy length is the smaller
            // of the two sizes: a 10-byte array gets the first 10 bytes, while a 300-byte array
            // gets 256.
            if (mAtr != null && mAtr.length >= 4)
                System.arraycopy(atrInfo, 0, mAtr, 0, (atrInfo.length > mAtr.length) ? mAtr.length : atrInfo.length);
            mRet = pwrRes && chkRes;
        } catch (RemoteException e) {
            Log.d(TAG, "psam init with remote exception", e);
            throw new CallServiceException();
        }
    }
}

/*
 * Sends one APDU to a PSAM card in a given slot and writes the response back into the caller's
 * Apdu. Each Apdu field is copied into a service-side APDUCmd, and the handler for that slot's
 * reader exchanges it. The handler's return value is kept in mRet. The same Apdu object serves as
 * both request and response, so the caller reads status bytes and output data from it after
 * execute.
 */
package com.dorsaza.upos.sdk.action.card.psam;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.card.cpu.Apdu;
import com.dorsaza.upos.sdk.card.psam.PsamSlotNoEnum;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.card.cpu.APDUCmd;
import com.dorsaza.upos.uapi.card.cpu.CPUCardHandler;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;

public class PsamExchangeAction extends Action {
    private final String TAG = "PsamExchangeAction";
    private Apdu mApdu;
    private PsamSlotNoEnum mSlotNo;

    public PsamExchangeAction(PsamSlotNoEnum slotNo, Apdu apdu) {
        mApdu = apdu;
        mSlotNo = slotNo;
    }

    @Override
    public void execute(String cardType) throws CallServiceException {
        try {
            // A reader and handler are fetched for the slot on every call rather than taken from
            // MainAction's shared reader.
            IccCardReader icReader = MainAction.getAction().getService().getIccCardReader(mSlotNo.toInt());
            CPUCardHandler handler = MainAction.getAction().getService().getCPUCardHandler(icReader);

            // Every field is sent, including the output buffer, its length and the status bytes,
            // so the caller's starting values for these all reach the service.
            APDUCmd cApduCmd = new APDUCmd();
            cApduCmd.setCla(mApdu.getCla());
            cApduCmd.setDataIn(mApdu.getDataIn());
            cApduCmd.setDataOut(mApdu.getDataOut());
            cApduCmd.setDataOutLen(mApdu.getDataOutLen());
            cApduCmd.setIns(mApdu.getIns());
            cApduCmd.setLc(mApdu.getLc());
            cApduCmd.setLe(mApdu.getLe());
            cApduCmd.setP1(mApdu.getP1());
            cApduCmd.setP2(mApdu.getP2());
            cApduCmd.setSwa(mApdu.getSwa());
            cApduCmd.setSwb(mApdu.getSwb());
            mRet = handler.exchangeAPDUCmd(cApduCmd);
            // Results are copied back when the call returns 0, or when the card gave a status word
            // (either byte nonzero); otherwise mApdu keeps its request values.
            if ((int) mRet == 0 || ((cApduCmd.getSwa() != 0) || (cApduCmd.getSwb() != 0))) {
                // All eleven fields are copied back, not only the output, so any request field the
                // service changed also replaces the caller's value.
                mApdu.setCla(cApduCmd.getCla());
                mApdu.setDataIn(cApduCmd.getDataIn());
                mApdu.setDataOut(cApduCmd.getDataOut());
                mApdu.setDataOutLen(cApduCmd.getDataOutLen());
                mApdu.setIns(cApduCmd.getIns());
                mApdu.setLc(cApduCmd.getLc());
                mApdu.setLe(cApduCmd.getLe());
                mApdu.setP1(cApduCmd.getP1());
                mApdu.setP2(cApduCmd.getP2());
                mApdu.setSwa(cApduCmd.getSwa());
                mApdu.setSwb(cApduCmd.getSwb());
            }
        } catch (RemoteException e) {
            Log.e(TAG, "exchangeapducmd with remote exception", e);
            throw new CallServiceException();
        }
    }
}

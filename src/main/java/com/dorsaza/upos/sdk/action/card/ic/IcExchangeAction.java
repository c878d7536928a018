/*
 * Sends one APDU to the CPU card in MainAction's current reader. The SDK Apdu is copied field by
 * field into the service's APDUCmd and exchanged, and the response fields are then written back
 * onto the same Apdu object the caller passed in. mRet holds whatever exchangeAPDUCmd returns.
 */
package com.dorsaza.upos.sdk.action.card.ic;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.card.cpu.Apdu;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.card.cpu.APDUCmd;
import com.dorsaza.upos.uapi.card.cpu.CPUCardHandler;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;

public class IcExchangeAction extends Action{
	private final String TAG = "IcExchangeAction";
	private Apdu mApdu;
	
	public IcExchangeAction(Apdu apdu) {
		mApdu = apdu;
	}
	
	public void execute(String message)
			throws CallServiceException {
		try{
			IccCardReader reader = MainAction.getAction().getReader();
			CPUCardHandler cpuCardHandler = MainAction.getAction().getService().getCPUCardHandler(reader);
			
			//set the APDU fields
			APDUCmd cmd = new APDUCmd();
			cmd.setCla(mApdu.getCla());
			cmd.setDataIn(mApdu.getDataIn());
			cmd.setDataOut(mApdu.getDataOut());
			cmd.setDataOutLen(mApdu.getDataOutLen());
			cmd.setIns(mApdu.getIns());
			cmd.setLc(mApdu.getLc());
			cmd.setLe(mApdu.getLe());
			cmd.setP1(mApdu.getP1());
			cmd.setP2(mApdu.getP2());
			cmd.setSwa(mApdu.getSwa());
			cmd.setSwb(mApdu.getSwb());
			
			//exchange the APDU command
			mRet = cpuCardHandler.exchangeAPDUCmd(cmd);

			// The copy-back happens only if either status byte is nonzero. A response of 0x90 0x00
			// qualifies, while a command whose two bytes are both still 0x00 leaves mApdu exactly
			// as the caller built it.
			if(cmd.getSwa() != 0x00 || cmd.getSwb() != 0x00){
				//set the apdu field
				mApdu.setCla(cmd.getCla());
				mApdu.setDataIn(cmd.getDataIn());
				mApdu.setDataOut(cmd.getDataOut());
				mApdu.setDataOutLen(cmd.getDataOutLen());
				mApdu.setIns(cmd.getIns());
				mApdu.setLc(cmd.getLc());
				mApdu.setLe(cmd.getLe());
				mApdu.setP1(cmd.getP1());
				mApdu.setP2(cmd.getP2());
				mApdu.setSwa(cmd.getSwa());
				mApdu.setSwb(cmd.getSwb());
			}
		}catch(RemoteException re){
			// The RemoteException is logged here and replaced with a CallServiceException that
			// carries no cause.
			Log.d(TAG, "exchangeapducmd with remote exception", re);
			throw new CallServiceException();
		}
	}

}

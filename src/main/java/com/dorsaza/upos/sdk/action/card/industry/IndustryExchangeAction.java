/*
 * Runs one command against the industry card in MainAction's current reader. The caller's
 * IndustryCardApdu is mirrored into an IndustryCardCmd and passed to exchangeIndustryCardCmd. Its
 * fields are copied back onto the same object under a broader condition than in the CPU exchange,
 * so callers read the response from the object they passed.
 */
package com.dorsaza.upos.sdk.action.card.industry;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.card.industry.IndustryCardApdu;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.card.industry.IndustryCardCmd;
import com.dorsaza.upos.uapi.card.industry.IndustryCardHandler;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;

public class IndustryExchangeAction extends Action{
	private final String TAG = "IndustryExchangeAction";
	private IndustryCardApdu mApdu;
	
	public IndustryExchangeAction(IndustryCardApdu apdu) {
		mApdu = apdu;
	}
	
	public void execute(String message)
			throws CallServiceException {
		try{
			IccCardReader reader = MainAction.getAction().getReader();
			IndustryCardHandler industryCardHandler = MainAction.getAction().getService().getIndustryCardHandler(reader);
			
			//set the APDU fields
			IndustryCardCmd cmd = new IndustryCardCmd();
			// All eleven fields are copied, the status bytes included, so whatever values are
			// already on the object go to the service as they are.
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
			mRet = industryCardHandler.exchangeIndustryCardCmd(cmd);

			// The copy-back runs when the result is 0, or when the card gave a status word (either
			// byte nonzero, as in 6700).
			if((int)mRet == 0 || cmd.getSwa() != 0x00 || cmd.getSwb() != 0x00){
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
			// The RemoteException is only logged at debug level, not attached to the
			// CallServiceException thrown in its place.
			Log.d(TAG, "exchangeapducmd with remote exception", re);
			throw new CallServiceException();
		}
	}

}

/*
 * Powers on an industry card in MainAction's current reader and copies the returned ATR into the
 * caller's array, leaving success or failure in mRet. Unlike the CPU init, it takes the power-on
 * path whatever the slot type.
 */
package com.dorsaza.upos.sdk.action.card.industry;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.card.industry.IndustryCardHandler;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;

public class IndustryCardInitAction extends Action {

	private static final String TAG = "IndustryCardInitAction";
	private byte[] mAtr;
	private CardSlotTypeEnum mSlotType;

	
	public IndustryCardInitAction(byte[] atr, CardSlotTypeEnum slotType) {
		mAtr = atr;
		mSlotType = slotType;
	}
	
	@Override
	public void execute(String message) throws CallServiceException {
		try{
			// A null array or one shorter than four bytes fails the action at once, without
			// calling the service.
			if(mAtr == null || mAtr.length<4){
				mRet = false;
				Log.e(TAG,"active fail,mAtr is null");
				return ;
			}
			IccCardReader reader = MainAction.getAction().getReader();
			IndustryCardHandler industryCardHandler = MainAction.getAction().getService().getIndustryCardHandler(reader);
			boolean result = false;
			byte[] tmp = new byte[512];
			result = industryCardHandler.setPowerOn(tmp);
			Log.e(TAG,"setPowerOn success:" +result);
			if(!result){
				mRet = false;
				return ;
			}
			
			// Only min(512, mAtr.length) bytes are copied, so a 16-byte array receives just the
			// first 16 bytes of the buffer.
			System.arraycopy(tmp, 0, mAtr, 0, tmp.length > mAtr.length ? mAtr.length: tmp.length);
			
			mRet = result;
		}catch(RemoteException re){
			Log.e(TAG, "ic init with remote exception", re);
			throw new CallServiceException();
		}
	}

}

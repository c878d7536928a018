/*
 * Brings up a CPU card in the reader MainAction currently holds. The step depends on the slot: a
 * contactless card is activated, and any other slot is powered on with its ATR copied into the
 * caller's array. The outcome is left in mRet, and a remote failure surfaces as
 * CallServiceException.
 */
package com.dorsaza.upos.sdk.action.card.ic;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.cardslot.CardSlotTypeEnum;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.card.cpu.CPUCardHandler;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;

public class IcCardInitAction extends Action {

	private static final String TAG = "IcCardInitAction";
	private byte[] mAtr;
	private CardSlotTypeEnum mSlotType;

	
	public IcCardInitAction(byte[] atr, CardSlotTypeEnum slotType) {
		mAtr = atr;
		mSlotType = slotType;
	}
	
	@Override
	public void execute(String message) throws CallServiceException {
		try{
			// A null array or one shorter than four bytes ends the action with mRet false before
			// the reader is touched.
			if(mAtr == null || mAtr.length<4){
				mRet = false;
				Log.e(TAG,"active fail,mAtr is null");
				return ;
			}
			IccCardReader reader = MainAction.getAction().getReader();
			CPUCardHandler cpuCardHandler = MainAction.getAction().getService().getCPUCardHandler(reader);
			boolean result = false;
			if(CardSlotTypeEnum.RF == mSlotType){
				result = cpuCardHandler.active();
				Log.e(TAG,"active success:" +result);
			}else{
				byte[] tmp = new byte[512];
				result = cpuCardHandler.setPowerOn(tmp);
				Log.e(TAG,"setPowerOn success:" +result);
				if(!result){
					mRet = false;
					return ;
				}
				
				// At most the caller's array length is copied, so a 32-byte mAtr gets the first 32
				// of the 512 bytes; the RF path never writes mAtr.
				System.arraycopy(tmp, 0, mAtr, 0, tmp.length > mAtr.length ? mAtr.length: tmp.length);
			}
			
			mRet = result;
		}catch(RemoteException re){
			Log.e(TAG, "ic init with remote exception", re);
			throw new CallServiceException();
		}
	}

}

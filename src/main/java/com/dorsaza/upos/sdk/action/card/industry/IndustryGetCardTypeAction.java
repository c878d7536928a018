/*
 * Asks the service for the industry card handler bound to MainAction's current reader and stores
 * its getCardType result in mRet for the caller.
 */
package com.dorsaza.upos.sdk.action.card.industry;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.card.industry.IndustryCardHandler;

/**
 * Reads the type of the industry card in the current reader.
 */
public class IndustryGetCardTypeAction extends Action {

	private final String TAG = "IndustryGetCardTypeAction";
	
	@Override
	public void execute(String message) throws CallServiceException {
		try{
			// The handler is looked up on each run rather than kept, so it follows whatever reader
			// MainAction holds at that moment.
			IndustryCardHandler industryCardHandler = MainAction.getAction().getService().getIndustryCardHandler(MainAction.getAction().getReader());
			mRet = industryCardHandler.getCardType();
		}catch(RemoteException re){
			Log.d(TAG, "ic quit with remote exception", re);
			throw new CallServiceException();
		}
	}

}

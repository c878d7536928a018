package com.dorsaza.upos.sdk.action.card.industry;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.card.industry.IndustryCardHandler;

/**
 * Powers off the industry card and releases the IC reader.
 */
public class IndustryQuitAction extends Action {

	private final String TAG = "IcQuitAction";
	
	@Override
	public void execute(String message) throws CallServiceException {
		try{
			// The handler comes from the current reader, as on the CPU quit path.
			IndustryCardHandler industryCardHandler = MainAction.getAction().getService().getIndustryCardHandler(MainAction.getAction().getReader());
			industryCardHandler.setPowerOff();
			
			// The reader is released only after power-off succeeds; a remote failure leaves it
			// set.
			MainAction.getAction().updateIcReader(null);
		}catch(RemoteException re){
			Log.d(TAG, "ic quit with remote exception", re);
			throw new CallServiceException();
		}
	}

}

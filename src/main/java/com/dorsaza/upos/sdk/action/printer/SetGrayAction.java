/*
 * Sets the print gray level. It builds a one-entry Bundle from a GrayLevelEnum and passes it to
 * the service printer's setConfig. A RemoteException is turned into CallServiceException.
 */
package com.dorsaza.upos.sdk.action.printer;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.printer.GrayLevelEnum;
import com.dorsaza.upos.uapi.device.printer.Printer;

public class SetGrayAction extends Action {
	private static final String TAG = "SetGrayAction";
	
    private GrayLevelEnum mLevel;
			
    public SetGrayAction(GrayLevelEnum level) {
		mLevel = level;
	}
	
    @Override
    public void execute(String tag) throws CallServiceException {
		try {
			   Printer printer = MainAction.getAction().getService().getPrinter();
		  	   Bundle bundle = new Bundle();
		  	   // The only key sent is "graylevel", holding the enum's integer value; other
		  	   // settings are not included in this Bundle.
		  	   bundle.putInt("graylevel", mLevel.toInt());
		  	   // No return code is stored, so mRet is not updated by this action.
		  	   printer.setConfig(bundle);
		} catch (RemoteException e) {
			Log.e(TAG, "printer setconfig with remote exception", e);
			throw new CallServiceException();
		}
	}
}

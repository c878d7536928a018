/*
 * Turns on reverse printing by sending a Bundle with reverse set to true to the service printer's
 * setConfig. Remote failures are logged and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.printer;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.printer.Printer;

public class SetReverseAction extends Action {
	private static final String TAG = "SetReverseAction";
	
    /**
     * There is no constructor argument, so this action can only switch reverse on.
     */
    @Override
    public void execute(String tag) throws CallServiceException {
		try {
			   Printer printer = MainAction.getAction().getService().getPrinter();
		  	   Bundle bundle = new Bundle();
		  	   // The flag is always true here and no other key is sent.
		  	   bundle.putBoolean("reverse", true);
		  	   printer.setConfig(bundle);
		} catch (RemoteException e) {
			Log.e(TAG, "printer setconfig with remote exception", e);
			throw new CallServiceException();
		}
	}
}

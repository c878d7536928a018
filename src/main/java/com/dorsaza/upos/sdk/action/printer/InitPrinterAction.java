/*
 * Calls the service's initPrinter and keeps the returned code in mRet. A RemoteException is logged
 * and surfaced as a CallServiceException.
 */
package com.dorsaza.upos.sdk.action.printer;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class InitPrinterAction extends Action {
	private static final String TAG = "InitPrinterAction";
	public InitPrinterAction() {

	}
	
    @Override
    public void execute(String tag) throws CallServiceException {
		try {
			// The result of initialisation is kept for the caller in mRet.
			mRet = MainAction.getAction().getService().getPrinter().initPrinter();
		} catch (RemoteException e) {
			Log.e(TAG, "initprinter with remote exception", e);
			throw new CallServiceException();
		}
	}
}

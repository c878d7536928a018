/*
 * Reads the printer status from the service and stores the returned value in the inherited mRet. A
 * RemoteException becomes a CallServiceException after it is logged.
 */
package com.dorsaza.upos.sdk.action.printer;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class GetStatusAction extends Action {
	private static final String TAG = "GetStatusAction";
	public GetStatusAction() {

	}
	
    @Override
    public void execute(String tag) throws CallServiceException {
		try {
			// The caller reads the status from mRet after execute returns.
			mRet = MainAction.getAction().getService().getPrinter().getStatus();
		} catch (RemoteException e) {
			Log.e(TAG, "getstatus with remote exception", e);
			throw new CallServiceException();
		}
	}
}

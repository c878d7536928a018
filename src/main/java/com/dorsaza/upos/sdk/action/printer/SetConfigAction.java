/*
 * Applies a caller-supplied Bundle of printer settings through the service's setConfig. The call
 * is made only when the Bundle has at least one entry. A RemoteException is logged and rethrown as
 * CallServiceException.
 */
package com.dorsaza.upos.sdk.action.printer;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class SetConfigAction extends Action{
	private static final String TAG = "SetConfigAction";
	private Bundle mBundle;

    public SetConfigAction(Bundle bundle) {
		mBundle = bundle;
	}

    @Override
    public void execute(String tag) throws CallServiceException {
		try {
			// A null or empty Bundle skips the remote call; the same debug message is logged for
			// both cases, and mRet is not set.
			if(mBundle != null && !mBundle.isEmpty()){
				MainAction.getAction().getService().getPrinter().setConfig(mBundle);
			}else{
				Log.d(TAG, "bundle is null");
			}
		} catch (RemoteException e) {
			Log.e(TAG, "printer setconfig with remote exception", e);
			throw new CallServiceException();
		}
	}
}

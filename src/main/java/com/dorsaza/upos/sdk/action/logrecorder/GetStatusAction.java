/*
 * Reads the log recorder's status from the service and stores the reply in mRet for the caller to
 * inspect after execute.
 */
package com.dorsaza.upos.sdk.action.logrecorder;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class GetStatusAction extends Action {

	@Override
	public void execute(String version) throws CallServiceException {
		try {
			this.mRet = MainAction.getAction().getService().getLogRecorder().getStatus();

			Log.e(TAG, "getStatus result:" + mRet);
		} catch (RemoteException e) {
			// If the Binder call fails, mRet is not updated, and CallServiceException tells the
			// caller the service call failed.
			Log.e(TAG, "GetStatus with remote exception", e);
			throw new CallServiceException();
		}
	}
	private static final String TAG = "GetStatusAction";

}

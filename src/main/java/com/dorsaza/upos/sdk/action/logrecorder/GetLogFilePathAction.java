/*
 * Fetches the log file path from the service's log recorder and keeps the returned value in mRet
 * so the caller can read it.
 */
package com.dorsaza.upos.sdk.action.logrecorder;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class GetLogFilePathAction extends Action {

	@Override
	public void execute(String version) throws CallServiceException {
		try {
			this.mRet = MainAction.getAction().getService().getLogRecorder().getLogFilePath();

			Log.e(TAG, "GetLogFilePath path:" + mRet);
		} catch (RemoteException e) {
			// On a RemoteException mRet is left as it was, and the failure surfaces to the caller
			// as CallServiceException.
			Log.e(TAG, "GetLogFilePath with remote exception", e);
			throw new CallServiceException();
		}
	}
	private static final String TAG = "GetLogFilePathAction";

}

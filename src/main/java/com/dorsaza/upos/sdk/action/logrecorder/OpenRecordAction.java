/*
 * Opens the service's log recorder and keeps the service's reply in mRet, which the caller reads
 * after execute returns.
 */
package com.dorsaza.upos.sdk.action.logrecorder;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class OpenRecordAction extends Action {

	@Override
	public void execute(String version) throws CallServiceException {
		try {
			this.mRet = MainAction.getAction().getService().getLogRecorder().openRecorder();

			Log.e(TAG, "openRecorder result:" + mRet);
		} catch (RemoteException e) {
			// mRet stays unchanged on a RemoteException, which is logged and rethrown as
			// CallServiceException.
			Log.e(TAG, "openRecorder with remote exception", e);
			throw new CallServiceException();
		}
	}
	private static final String TAG = "OpenRecordAction";

}

/*
 * Closes the service's log recorder, keeping the service's reply in mRet for the caller and
 * logging it.
 */
package com.dorsaza.upos.sdk.action.logrecorder;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class CloseRecordAction extends Action {

	@Override
	public void execute(String version) throws CallServiceException {
		try {
			this.mRet = MainAction.getAction().getService().getLogRecorder().closeRecorder();

			Log.e(TAG, "CloseRecord result:" + mRet);
		} catch (RemoteException e) {
			// The assignment above never happens on a RemoteException, so mRet keeps its earlier
			// value before CallServiceException is thrown.
			Log.e(TAG, "CloseRecord with remote exception", e);
			throw new CallServiceException();
		}
	}
	private static final String TAG = "CloseRecordAction";

}

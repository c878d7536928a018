/*
 * Asks the service's printer to cut the paper. A RemoteException is logged and turned into a
 * CallServiceException. No return code is kept.
 */
package com.dorsaza.upos.sdk.action.printer;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class CutPaperAction extends Action {
	private static final String TAG = "CutPaperAction";
	public CutPaperAction() {

	}
	
    @Override
    public void execute(String tag) throws CallServiceException {
		try {
			// cutPaper's return, if any, is not stored, so mRet is left as it was.
			MainAction.getAction().getService().getPrinter().cutPaper();
		} catch (RemoteException e) {
			Log.e(TAG, "cutpaper with remote exception", e);
			throw new CallServiceException();
		}
	}
}

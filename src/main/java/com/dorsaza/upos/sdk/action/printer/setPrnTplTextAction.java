/*
 * Passes a template text string to the service printer's setPrnTplText and keeps the return code
 * in mRet. A RemoteException is logged and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.printer;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class setPrnTplTextAction  extends Action {
	private static final String TAG = "setPrnTplTextAction";

	private String mText;

    public setPrnTplTextAction(String  text) {
		mText = text;
	}

    @Override
    public void execute(String tag) throws CallServiceException {
		try {
			// The text is sent exactly as given to the constructor, with no checks.
			mRet = MainAction.getAction().getService().getPrinter().setPrnTplText(mText);
        } catch (RemoteException e) {
			Log.e(TAG, "appendprnstr with remote exception", e);
			throw new CallServiceException();
		}
	}
}

/*
 * Appends one line of text to the single-app printer. A FontConfig supplies the font size and bold
 * flag for the service's appendPrnStr. The return code goes in mRet, and a RemoteException becomes
 * CallServiceException.
 */
package com.dorsaza.upos.sdk.action.printer;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.printer.FontConfig;

public class SetPrnTextAction extends Action {
	private static final String TAG = "SetPrnTextAction";

	private String mText;
	private FontConfig mConfig;
	
    public SetPrnTextAction(String  text,FontConfig config) {
		mText = text;
		mConfig = config;
	}
	
    @Override
    public void execute(String tag) throws CallServiceException {
		try {			
			// getSize is converted to an integer and getBold to a boolean, matching the two plain
			// parameters appendPrnStr takes.
			mRet = MainAction.getAction().getService().getPrinter().appendPrnStr(
					mText, mConfig.getSize().toInt(), mConfig.getBold().toBool());	
        } catch (RemoteException e) {			
			Log.e(TAG, "appendprnstr with remote exception", e);
			throw new CallServiceException();
		}
	}
}

/*
 * Appends a print script and its option string to the single-app printer through appendScript. The
 * return code is kept in mRet and logged. A RemoteException is turned into CallServiceException.
 */
package com.dorsaza.upos.sdk.action.printer;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class SetPrnScriptAction extends Action{
	private static final String TAG = "SetPrnScriptAction";

	private String mText;
	private String mOption;
	
    public SetPrnScriptAction(String  text,String option) {
		mText = text;
		mOption = option;
	}
	
    @Override
    public void execute(String tag) throws CallServiceException {
		try {
			  // Both strings are passed unchanged, and the service's return code goes to mRet.
			  mRet = MainAction.getAction().getService().getPrinter().appendScript(mText,mOption);		
			// Logged at error level on every call, success included.
			Log.e(TAG, "SetPrnScriptAction to service mRet :"+mRet);
		} catch (RemoteException e) {			
			Log.e(TAG, "SetPrnScriptAction with remote exception", e);
			throw new CallServiceException();
		}
	}
}

/*
 * Sends the showPercent flag given at construction to the bound service's charge display setting
 * and leaves mRet unset; a RemoteException is logged and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class SetChargeDisplayModeAction extends Action {

	private static final String TAG = "SetChargeDisplayModeAction";
	
	private boolean mShowPercent = false;

    public SetChargeDisplayModeAction(boolean showPercent){
        mShowPercent = showPercent;
    }
    
    @Override
    public void execute(String aid) throws CallServiceException {

        try {
            // The flag is fixed at construction, so each change needs a new action.
            MainAction.getAction().getService().setChargeDisplayMode(mShowPercent);
        } catch (RemoteException e) {
            Log.e(TAG, "SetChargeDisplayMode with remote exception", e);
            throw new CallServiceException();
        }
    }
}

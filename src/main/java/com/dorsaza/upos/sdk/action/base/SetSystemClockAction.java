/*
 * Passes the caller's date-time string unchanged to the bound service to set the system clock.
 * Nothing is parsed or checked here, so the format is whatever the service accepts.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class SetSystemClockAction extends Action {

	private static final String TAG = "SetSystemClockAction";
	
	private String mDateTime = null;
	
	public SetSystemClockAction(String datetime){
        mDateTime = datetime;
    }
    
    @Override
    public void execute(String aid) throws CallServiceException {

        try {
            // A RemoteException is logged and rethrown as CallServiceException, and no result is
            // stored in mRet.
            MainAction.getAction().getService().setSystemClock(mDateTime);
        } catch (RemoteException e) {
            Log.e(TAG, "setsystemclock with remote exception", e);
            throw new CallServiceException();
        }
    }
}

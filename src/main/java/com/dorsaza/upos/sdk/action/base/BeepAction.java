/*
 * Sounds the device beeper through the bound service, passing the chosen mode as its integer code;
 * a RemoteException is logged and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.system.BeeperModeEnum;

public class BeepAction extends Action {

	private static final String TAG = "BeepAction";
	
	private BeeperModeEnum mBeepMode;
	
	public BeepAction(BeeperModeEnum mode){
        this.mBeepMode = mode;
    }
    
    @Override
    public void execute(String aid) throws CallServiceException {

        try {
            // The mode is converted only here, so a null mode given to the constructor fails at
            // execute time, not at construction.
            MainAction.getAction().getService().getBeeper().beep(mBeepMode.toInt());
        } catch (RemoteException e) {
            Log.e(TAG, "beep with remote exception", e);
            throw new CallServiceException();
        }
    }
}

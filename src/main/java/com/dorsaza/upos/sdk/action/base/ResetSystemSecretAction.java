/*
 * Asks the bound service to reset its system secret, with no argument and no result; a
 * RemoteException is logged and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class ResetSystemSecretAction extends Action {

	private static final String TAG = "ResetSystemSecretAction";
	
    public ResetSystemSecretAction(){
        
    }
    
    @Override
    public void execute(String aid) throws CallServiceException {

        try {
            // The aid argument is ignored. The call goes through the MainAction singleton, which
            // must already be bound.
            MainAction.getAction().getService().resetSystemSecret();
        } catch (RemoteException e) {
            Log.e(TAG, "ResetSystemSecretAction with remote exception", e);
            throw new CallServiceException();
        }
    }
}

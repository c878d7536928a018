/*
 * Reads the device info bundle from the bound service and stores its "sn" entry in mRet as a
 * String.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class ReadSNAction extends Action {

	private static final String TAG = "ReadSNAction";
	
    public ReadSNAction(){
        
    }
    
    @Override
    public void execute(String aid) throws CallServiceException {

    	Bundle bundle;
        try {
            bundle = MainAction.getAction().getService().getDevInfo();
        } catch (RemoteException e) {
            Log.e(TAG, "getdevinfo with remote exception", e);
            throw new CallServiceException();
        }
        // A missing sn key leaves null in mRet, and the cast requires any stored value to be a
        // String.
        String sn = (String) bundle.get("sn");
        mRet = sn;
    }
}

/*
 * Asks the bound device service to authenticate with a random value supplied by the caller, and
 * puts the returned auth data into mRet as a one-entry map. The service is reached through the
 * MainAction singleton, so that singleton must be created and connected before execute runs.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;

import java.util.HashMap;
import java.util.Map;

public class AuthDeviceAction extends Action {

	private static final String TAG = "AuthDeviceAction";
	
	private String authRandom = null;
	
	public AuthDeviceAction(String authRandom){
        this.authRandom = authRandom;
    }
    
    @Override
    public void execute(String aid) throws CallServiceException {

    	Bundle bundle = null;
        try {
            bundle = MainAction.getAction().getService().authDevice(authRandom);
        } catch (RemoteException e) {
            Log.e(TAG, "AuthDeviceAction with remote exception", e);
            throw new CallServiceException();
        }
        // A null reply returns early, and this call never assigns mRet.
        if(bundle == null)
        	return;
        Map<String, String> map = new HashMap<String, String>();
        String authData = bundle.getString("AUTHDATA");
        // A missing key is stored as an empty string, so the map holds AUTHDATA whenever the
        // service returned a bundle.
        if(authData == null)
        	authData = "";
        map.put("AUTHDATA", authData);
        mRet = map;
    }
}

/*
 * Fetches the device detail bundle from the bound service and copies its entries, key by key, into
 * a JSONObject stored in mRet.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceDetailAction extends Action {

	private static final String TAG = "GetDeviceDetailAction";
	
    public GetDeviceDetailAction(){
        
    }
    
    @Override
    public void execute(String aid) throws CallServiceException {

    	Bundle bundle = null;
        try {
            bundle = MainAction.getAction().getService().getDevDetail();
        } catch (RemoteException e) {
            Log.e(TAG, "getDeviceDetail with remote exception", e);
            throw new CallServiceException();
        }
        // A null reply leaves mRet unassigned by this call.
        if(bundle == null)
        	return;
        JSONObject json = new JSONObject();
        for(String key : bundle.keySet()){
    		try {
				// Each value is cast to String. A JSONException on one key prints its trace and
				// moves on to the next key, so the object can end up with fewer keys than the
				// bundle.
				json.put(key, (String)bundle.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
        mRet = json;
    }
}

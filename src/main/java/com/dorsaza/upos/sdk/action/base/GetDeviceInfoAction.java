/*
 * Reads the device info bundle from the bound service and builds a map keyed by ModuleEnum, with
 * one entry for each constant whose string form is a key in the bundle. SDK_VER is the exception:
 * it is filled locally.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.system.ModuleEnum;

import java.util.HashMap;
import java.util.Map;

public class GetDeviceInfoAction extends Action {

	private static final String TAG = "ReadSNAction";
	
    public GetDeviceInfoAction(){
        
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
        if(bundle == null)
        	return;
        Map<ModuleEnum, String> map = new HashMap<ModuleEnum, String>();
        for(ModuleEnum moduleEnum : ModuleEnum.values()){
        	String value;
        	// SDK_VER is never read from the bundle and always gets this fixed value, so it is
        	// present whenever a bundle came back.
        	if(moduleEnum == ModuleEnum.SDK_VER)
        		value = "2.0.1";
        	else{
	        	// Modules the service did not report are left out of the map. A key that is
	        	// present but does not hold a String still maps to null.
	        	if(!bundle.containsKey(moduleEnum.toString())){
	        		continue;
	        	}
	        	value = bundle.getString(moduleEnum.toString());	
        	}
        	map.put(moduleEnum, value);
    	}
        mRet = map;
    }
}

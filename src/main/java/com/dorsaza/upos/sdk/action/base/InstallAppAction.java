/*
 * Forwards an install request to the bound service with the file path, activity name and app name
 * passed through as given; a RemoteException is logged and rethrown as CallServiceException, and
 * mRet is not set.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class InstallAppAction extends Action {

	private static final String TAG = "InstallAppAction";
	
	private String mFilePath = null;
	private String mActivity = null;
	private String mAppName = null;
	
	public InstallAppAction(String filePath, String activity, String appName){
		this.mFilePath = filePath;
		this.mActivity = activity;
		this.mAppName = appName;
    }
    
    @Override
    public void execute(String aid) throws CallServiceException {

        try {
            MainAction.getAction().getService().installApp(mFilePath, mActivity, mAppName);
        } catch (RemoteException e) {
            Log.e(TAG, "installapp with remote exception", e);
            throw new CallServiceException();
        }
    }
}

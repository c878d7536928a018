/*
 * Asks the scanner obtained through MainAction's service to initialize with the Bundle captured at
 * construction. execute ignores its param, and a RemoteException is logged and rethrown as a
 * CallServiceException that does not carry the original exception.
 */
package com.dorsaza.upos.sdk.action.scanner;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class InitScannerAction extends Action {
    public static final String TAG = "InitScannerAction";
    /**
     * Held by reference until execute runs, so changes made to the bundle before then are what the
     * scanner receives.
     */
    private Bundle mCfg;

    public InitScannerAction(Bundle cfg) {
        mCfg = cfg;
    }

    @Override
    public void execute(String param) throws CallServiceException {
        try {
            MainAction.getAction().getService().getInnerScanner().initScanner(mCfg);
        } catch (RemoteException e) {
            Log.e(TAG, "initscanner with remote exception", e);
            throw new CallServiceException();
        }
    }
}

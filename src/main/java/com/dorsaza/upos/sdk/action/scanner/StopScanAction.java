/*
 * Stops a scan on the service's scanner; the action holds no state and ignores execute's param. A
 * RemoteException is logged and reported to the caller as CallServiceException, without the
 * original exception.
 */
package com.dorsaza.upos.sdk.action.scanner;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class StopScanAction extends Action {
    public static final String TAG = "StopScanAction";

    @Override
    public void execute(String param) throws CallServiceException {
        try {
            MainAction.getAction().getService().getInnerScanner().stopScan();
        } catch (RemoteException e) {
            Log.e(TAG, "stopscan with remote exception", e);
            throw new CallServiceException();
        }
    }
}

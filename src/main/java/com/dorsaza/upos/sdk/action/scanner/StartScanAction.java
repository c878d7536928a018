/*
 * Starts a scan on the service's scanner with a timeout. The caller's OnScanListener is wrapped in
 * a binder stub, so results coming back from the service reach that listener. execute ignores its
 * param, and a RemoteException is logged and turned into CallServiceException.
 */
package com.dorsaza.upos.sdk.action.scanner;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.scanner.OnScanListener;
import com.dorsaza.upos.uapi.device.scanner.OnScannedListener;

public class StartScanAction extends Action {
    public static final String TAG = "StartScanAction";
    private int mTimeout;
    private OnScanListener mListener;

    public StartScanAction(int timeOut, OnScanListener listener) {
        mTimeout = timeOut;
        mListener = listener;
    }

    @Override
    public void execute(String param) throws CallServiceException {
        try {
            // A fresh stub is built on every execute, so each scan gets its own callback object,
            // and all of them forward to the same listener.
            OnScannedListenerImpl onScannedListenerImpl = new OnScannedListenerImpl(mListener);
            MainAction.getAction().getService().getInnerScanner().startScan(mTimeout, onScannedListenerImpl);
        } catch (RemoteException e) {
            Log.e(TAG, "startscan with remote exception", e);
            throw new CallServiceException();
        }
    }

    /**
     * Inner class, so each instance also holds a reference to the enclosing action.
     */
    class OnScannedListenerImpl extends OnScannedListener.Stub {
        private OnScanListener mInnerListener;

        public OnScannedListenerImpl(OnScanListener listener) {
            mInnerListener = listener;
        }

        @Override
        public void onScanResult(int retCode, byte[] data) throws RemoteException {
            mInnerListener.onScanResult(retCode, data);
        }

    }

}

/*
 * Starts printing on the single-app printer. It registers a binder callback that hands the final
 * result code to the caller's OnPrintResultListener. execute returns once startPrint returns, and
 * the result arrives separately through the nested Stub. A RemoteException is logged and turned
 * into CallServiceException.
 */
package com.dorsaza.upos.sdk.action.printer;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.printer.OnPrintResultListener;
import com.dorsaza.upos.uapi.device.printer.OnPrintListener;

public class StartPrintAction extends Action {
	private static final String TAG = "StartPrintAction";

	private OnPrintResultListener mListener;
	public StartPrintAction(OnPrintResultListener lis) {
		mListener = lis;
	}

    @Override
    public void execute(String tag) throws CallServiceException {
		try {
			// The callback wrapper is created inline for each start, and startPrint's return is
			// not stored in mRet.
			MainAction.getAction().getService().getPrinter().startPrint(new OnPrintListenerImpl(mListener));
		} catch (RemoteException e) {
			Log.e(TAG, "startprint with remote exception", e);
			throw new CallServiceException();
		}
	}
	/**
	 * Bridges the service's OnPrintListener to the SDK's OnPrintResultListener.
	 */
	class OnPrintListenerImpl extends OnPrintListener.Stub{
		private OnPrintResultListener mListenerInner;
		public OnPrintListenerImpl(OnPrintResultListener listener) {
			super();
			this.mListenerInner = listener;
		}

		@Override
		public void onPrintResult(int ret) throws RemoteException {

			// Runs when the service reports the end of printing, and forwards ret unchanged.
			mListenerInner.onPrintResult(ret);
		}
	}
}

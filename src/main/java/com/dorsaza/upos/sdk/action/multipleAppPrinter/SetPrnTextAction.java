/*
 * Sends a list of MulPrintStrEntity items to the multi-app printer's printStr. It uses the same
 * listener wrapper and config Bundle pattern as the other multi-app actions. execute fetches the
 * MultipleAppPrinter through MainAction, passes the list, a callback wrapper and the config, and
 * keeps the return code in mRet. The asynchronous result is forwarded to the caller's listener. A
 * RemoteException is logged and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.multipleAppPrinter;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.multipleAppPrinter.OnMultiAppPrintResultListener;
import com.dorsaza.upos.uapi.device.printer.MulPrintStrEntity;
import com.dorsaza.upos.uapi.device.printer.MultipleAppPrinter;
import com.dorsaza.upos.uapi.device.printer.OnPrintListener;

import java.util.List;

public class SetPrnTextAction extends Action {
	private static final String TAG = "SetPrnTextAction";

	private List<MulPrintStrEntity> mLists;
	private OnMultiAppPrintResultListener mListener;
	private Bundle mConfig;
	public SetPrnTextAction(List<MulPrintStrEntity > lists,OnMultiAppPrintResultListener lis, Bundle config) {

		// The list is kept by reference, so changes the caller makes before execute runs are sent
		// too.
		mLists = lists;
		this.mConfig = config;
		mListener = lis;
	}

    @Override
    public void execute(String tag) throws CallServiceException {
		try {
			 MultipleAppPrinter mul = MainAction.getAction().getService().getMultipleAppPrinter();
			 OnPrintListenerImpl impl = new OnPrintListenerImpl(mListener);
			 // The return value is the service's immediate answer; the print outcome comes later
			 // through impl.
			 mRet = mul.printStr(mLists,impl,mConfig);
		} catch (RemoteException e) {
			Log.e(TAG, "appendprnstr with remote exception", e);
			throw new CallServiceException();
		}
	}
	class OnPrintListenerImpl extends OnPrintListener.Stub{
	    private OnMultiAppPrintResultListener mListenerInner;

	    public OnPrintListenerImpl(OnMultiAppPrintResultListener listener) {
            super();
            this.mListenerInner = listener;
        }

        @Override
		public void onPrintResult(int ret) throws RemoteException {

			// Forwards the service's result code to the SDK listener stored in the constructor.
			mListenerInner.onPrintResult(ret);
		}
	}
}

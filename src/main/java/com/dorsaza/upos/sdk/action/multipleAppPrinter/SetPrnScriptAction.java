/*
 * Sends a print script string to the multi-app printer held by the shared service. execute looks
 * up the MultipleAppPrinter through MainAction and passes the script, a callback wrapper and the
 * config Bundle to printScript. It stores the immediate return in the inherited mRet. The final
 * result reaches the caller's listener later through the nested Stub. A RemoteException becomes a
 * CallServiceException.
 */
package com.dorsaza.upos.sdk.action.multipleAppPrinter;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.multipleAppPrinter.OnMultiAppPrintResultListener;
import com.dorsaza.upos.uapi.device.printer.MultipleAppPrinter;
import com.dorsaza.upos.uapi.device.printer.OnPrintListener;

public class SetPrnScriptAction extends Action{
	private static final String TAG = "SetPrnScriptAction";

	private String mText;
	private OnMultiAppPrintResultListener mListener;
	private Bundle mConfig;
    public SetPrnScriptAction(String  text,OnMultiAppPrintResultListener lis,Bundle config) {
		mText = text;
		mListener = lis;
		this.mConfig = config;
	}

    @Override
    public void execute(String tag) throws CallServiceException {
		try {
		    MultipleAppPrinter mul = MainAction.getAction().getService().getMultipleAppPrinter();
		    OnPrintListenerImpl impl = new OnPrintListenerImpl(mListener);
			// The config Bundle is passed through as given, with no null or empty check here.
			mRet = mul.printScript(mText,impl,mConfig);
			// The immediate return code is logged at error level even when the call succeeds.
			Log.e(TAG, "SetPrnScriptAction to service mRet :"+mRet);
		} catch (RemoteException e) {
			Log.e(TAG, "SetPrnScriptAction with remote exception", e);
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

			// Binder callback from the service; the result code reaches the SDK listener
			// unchanged.
			mListenerInner.onPrintResult(ret);
		}
	}
}

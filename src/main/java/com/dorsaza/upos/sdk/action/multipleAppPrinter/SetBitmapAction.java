/*
 * Sends one bitmap to the multi-app printer held by the shared service. The constructor keeps the
 * bitmap, the result listener and a config Bundle. execute looks up the MultipleAppPrinter through
 * MainAction, passes all three to printImage and keeps its return code in the inherited mRet. The
 * print outcome comes back later through the nested Stub, which hands it to the caller's listener.
 * A RemoteException is logged and turned into a CallServiceException.
 */
package com.dorsaza.upos.sdk.action.multipleAppPrinter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.MainAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.multipleAppPrinter.OnMultiAppPrintResultListener;
import com.dorsaza.upos.uapi.device.printer.MultipleAppPrinter;
import com.dorsaza.upos.uapi.device.printer.OnPrintListener;

import java.lang.ref.WeakReference;

public class SetBitmapAction  extends Action {
	private static final String TAG = "SetBitmapAction";

	private OnMultiAppPrintResultListener mListener;

    private Bitmap mBitmap;
    private Bundle config;

    public SetBitmapAction(Bitmap bitmap, OnMultiAppPrintResultListener lis, Bundle mconfig) {
        WeakReference<Bitmap> bit = new WeakReference<Bitmap>(bitmap);
        mBitmap = bit.get();
        mListener = lis;
        config = mconfig;
    }

	@Override
    public void execute(String tag) throws CallServiceException {
		try {
		    MultipleAppPrinter mul = MainAction.getAction().getService().getMultipleAppPrinter();
		    // A fresh binder callback is built on each execute, wrapping the listener given to the
		    // constructor.
		    OnPrintListenerImpl impl = new OnPrintListenerImpl(mListener);
			mRet = mul.printImage(mBitmap,impl,config);
		} catch (RemoteException e) {
			Log.e(TAG, "appendImage with remote exception", e);
			throw new CallServiceException();
		}
	}
	/**
	 * Adapts the service's OnPrintListener callback to the SDK's OnMultiAppPrintResultListener.
	 */
	class OnPrintListenerImpl extends OnPrintListener.Stub{
	    private OnMultiAppPrintResultListener mListenerInner;

		public OnPrintListenerImpl(
				OnMultiAppPrintResultListener listener) {
			super();
			this.mListenerInner = listener;
		}

		@Override
		public void onPrintResult(int ret) throws RemoteException {

			// Runs when the service reports the print result, and passes ret on unchanged.
			mListenerInner.onPrintResult(ret);
		}
	}
}

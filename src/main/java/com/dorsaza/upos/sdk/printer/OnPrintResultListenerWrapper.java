/*
 * Listener decorator that moves each print result onto the Android main thread before handing it
 * to the wrapped listener.
 */
package com.dorsaza.upos.sdk.printer;

import android.os.Handler;
import android.os.Looper;

public class OnPrintResultListenerWrapper implements OnPrintResultListener
{
	private OnPrintResultListener mListener;
	private Handler mHandler;
	
	public OnPrintResultListenerWrapper(OnPrintResultListener listener)	{
		this.mListener = listener;
		this.mHandler = new Handler(Looper.getMainLooper());
	}
	
	@Override
	public void onPrintResult(final int status) {
		// The post returns at once, so the wrapped listener runs later on the main thread,
		// whatever thread called this.
		this.mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onPrintResult(status);
			}
		});		
	}
}

/*
 * Decorator that reposts each scan callback to a Handler on the main looper, so the wrapped
 * listener runs on the UI thread whatever thread reported the result.
 */
package com.dorsaza.upos.sdk.scanner;

import android.os.Handler;
import android.os.Looper;

/**
 * 将扫码回调转到主线程执行
 */
public class OnScanListenerWrapper implements OnScanListener {
	
	private OnScanListener mListener=null;
	
	private Handler mHandler;
	
	public OnScanListenerWrapper(OnScanListener listener) {
		mListener = listener;
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onScanResult(final int retCode, final byte[] data) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The constructor does not check the wrapped listener, so a null listener would
				// only fail here on the main thread.
				mListener.onScanResult(retCode, data);
			}
		});
	}

}

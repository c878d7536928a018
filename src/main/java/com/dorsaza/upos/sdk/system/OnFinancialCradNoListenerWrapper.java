/*
 * Passes card-number results on to the wrapped listener by posting each callback through a Handler
 * bound to the main Looper. The caller's listener therefore runs on the main thread, whatever
 * thread reports the result.
 */
package com.dorsaza.upos.sdk.system;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * 启动刷卡读卡号,插入卡片信息等 系统返回信息监听，回调切换到主线程
 */
public class OnFinancialCradNoListenerWrapper implements OnFinancialCardNoListener {
	private Handler mHandler;
	private OnFinancialCardNoListener mListener;

	public OnFinancialCradNoListenerWrapper(OnFinancialCardNoListener listener) {
		this.mListener = listener;
		this.mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onGetCardNoResult(final int retCode, final Bundle result) {
		// The parameters are final so the posted Runnable can capture them. This method returns
		// before the wrapped listener runs.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onGetCardNoResult(retCode,result);
			}
		});
	}
}

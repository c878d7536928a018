/*
 * Decorates a print-result listener so each onPrintResult call is re-posted to a Handler on the
 * main looper. The wrapped listener then runs on the Android UI thread with the same result code,
 * asynchronously after the caller returns.
 */
package com.dorsaza.upos.sdk.multipleAppPrinter;

import android.os.Handler;
import android.os.Looper;

public class OnMultiAppPrintResultListenerWrapper implements OnMultiAppPrintResultListener {
    private OnMultiAppPrintResultListener mListener;
    private Handler mHandler;

    public OnMultiAppPrintResultListenerWrapper(OnMultiAppPrintResultListener listener) {
        this.mListener = listener;
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onPrintResult(final int retCode) {
        this.mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPrintResult(retCode);
            }
        });
    }
}

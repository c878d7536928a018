/*
 * Relays each dial result code to the wrapped listener by posting it to the main looper, so the
 * listener runs on the main thread.
 */
package com.dorsaza.upos.sdk.modem;

import android.os.Handler;
import android.os.Looper;

public class OnModemDialListenerWrapper implements OnModemDialListener {
    private OnModemDialListener mListener;
    private Handler mHandler;

    public OnModemDialListenerWrapper(OnModemDialListener listener) {
        mListener = listener;
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onConnectResult(final int retCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onConnectResult(retCode);
            }
        });
    }
}

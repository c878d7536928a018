/*
 * Relays each signature result to the wrapped listener by posting it to the main looper, so the
 * listener runs on the main thread whichever thread delivers the result.
 */
package com.dorsaza.upos.sdk.externalEquipment;

import android.os.Handler;
import android.os.Looper;

public class OnSignatureListenerWrapper implements OnSignListener {
    private OnSignListener mListener;
    private Handler mHandler;

    public OnSignatureListenerWrapper(OnSignListener listener) {
        mListener = listener;
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onResult(final int state, final byte[] sword) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onResult(state, sword);
            }
        });
    }
}

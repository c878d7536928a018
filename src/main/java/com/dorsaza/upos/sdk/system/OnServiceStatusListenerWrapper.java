/*
 * Passes service status codes on to the wrapped listener by posting each one through a Handler
 * bound to the main Looper. The caller's listener therefore runs on the main thread, whatever
 * thread reports the status.
 */
package com.dorsaza.upos.sdk.system;

import android.os.Handler;
import android.os.Looper;

/**
 * 操作服务状态消息回调接口，回调切换到主线程
 */
 public class OnServiceStatusListenerWrapper implements OnServiceStatusListener {
    private Handler mHandler;
    private OnServiceStatusListener mListener;

    public OnServiceStatusListenerWrapper(OnServiceStatusListener listener) {
        this.mListener = listener;
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onStatus(final int status) {
        // The status is captured by the posted Runnable, and this method returns before the
        // wrapped listener sees it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onStatus(status);
            }
        });
    }
}

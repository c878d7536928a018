/*
 * Reposts each card result to the Android main thread, so the caller's listener runs there no
 * matter which thread the reader calls back on.
 */
package com.dorsaza.upos.sdk.cardslot;

import android.os.Handler;
import android.os.Looper;

/**
 * 将卡片信息回调转到主线程执行
 */
public class OnCardInfoListenerWrapper implements OnCardInfoListener {

    private Handler mHandler;
    private OnCardInfoListener mListener;

    public OnCardInfoListenerWrapper(OnCardInfoListener mListener) {
        this.mListener = mListener;
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCardInfo(final int retCode, final CardInfoEntity cardInfo) {
        // With a null wrapped listener the callback is dropped; otherwise onCardInfo returns at
        // once and delivery happens later.
        if (mListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onCardInfo(retCode, cardInfo);
                }
            });
        }
    }

}

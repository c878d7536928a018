/*
 * One-shot timeout: start schedules the listener and shutdown cancels it.
 */
package com.dorsaza.upos.sdk.scanner.innerscanner.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

/**
 * Ends a scan after timeout milliseconds on the main thread, unless shut down first.
 */
public class InnerTimer {

    public interface TimeOutListener {
        void onTimeOut();
    }

    /**
     * Bound to the main looper, so onTimeOut runs on the UI thread whichever thread called start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final int timeout;

    private final Runnable fire;

    public InnerTimer(final TimeOutListener listener, int timeout) {
        this.timeout = timeout;
        this.fire = new Runnable() {
            @Override
            public void run() {
                listener.onTimeOut();
            }
        };
    }

    public void start() {
        // Calling start twice schedules two firings; nothing resets an earlier one.
        handler.postDelayed(fire, timeout);
    }

    public void shutdown() {
        // Removes every pending post of fire, and has no effect once it has run.
        handler.removeCallbacks(fire);
    }
}

/*
 * Ties an HttpRequest to a LifecycleOwner so that, when the owner is destroyed, the request's pump
 * is flagged as cancelled and this observer removes itself from the owner's lifecycle.
 */
package com.jalvelio.libztoolandroidsup.http;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.evdetra.ztool.http.HttpRequest;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class AsyncHttpNotMsg {
    @SuppressWarnings("WeakerAccess")
    public static class CancelWithCreateDestroy implements LifecycleObserver {

        private boolean destroyed = false;
        private HttpRequest request;
        private LifecycleOwner owner;

        public CancelWithCreateDestroy() {
        }

        /**
         * This constructor only stores the pair. onDestroy runs only after the caller adds this
         * observer to the owner's lifecycle.
         */
        public CancelWithCreateDestroy(LifecycleOwner owner, HttpRequest request) {
            this.owner = owner;
            this.request = request;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            if (request != null) {
                // Only the pump's cancelled flag is set. Cancellation takes effect only where that
                // flag is read.
                if (request.pump != null) request.pump.cancelled = true;
            }
            // With the no-argument constructor, owner is null and this step is skipped.
            if (this.owner != null) this.owner.getLifecycle().removeObserver(this);
            this.destroyed = true;
        }
    }
}

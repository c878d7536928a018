/*
 * Lifecycle observer that, on the owner's destroy event, sets the canceled flag on a
 * SocketRequest's canceler and then unregisters itself from the owner's lifecycle.
 */
package com.jalvelio.libztoolandroidsup.http;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.evdetra.ztool.http.SocketRequest;

public final class AsyncHttpNotMsgSocket {
    public static class CancelWithCreateDestroy implements LifecycleObserver {

        private SocketRequest request;
        private LifecycleOwner owner;
        private boolean destroyed=false;

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            if(request!=null){
                // The request and its canceler may each be null. Either case skips the flag, but
                // the observer still marks itself destroyed.
                if(this.request.canceler!=null){
                    this.request.canceler.canceled=true;
                }
            }
            // The observer is only removed here when an owner has been set.
            if(this.owner!=null){
                this.owner.getLifecycle().removeObserver(this);
            }
            this.destroyed = true;
        }
    }
}

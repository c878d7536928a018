package com.jalvelio.libztoolandroidsup.message;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.evdetra.ztool.message.MessageCenter;
import com.evdetra.ztool.message.MessageListener;

/**
 * Registers a single MessageListener on create and unregisters it on destroy; the fields must be
 * set before the owner is created.
 */
@SuppressWarnings("unused")
public class LifeCycleListenerHandlerCreate implements LifecycleObserver {
    private LifecycleOwner owner;
    private MessageCenter center;
    private MessageListener listener;
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate(){
        this.center.register(listener);
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(){
        this.center.unregister(listener);
        this.owner.getLifecycle().removeObserver(this);
    }
}

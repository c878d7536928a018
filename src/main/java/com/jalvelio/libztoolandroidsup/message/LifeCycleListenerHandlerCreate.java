package com.jalvelio.libztoolandroidsup.message;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.evdetra.ztool.message.MessageCenter;
import com.evdetra.ztool.message.MessageListener;

/**
 * Registers a single MessageListener on create and unregisters it on destroy; it must be added
 * as an observer before the owner is created.
 */
@SuppressWarnings("unused")
public class LifeCycleListenerHandlerCreate implements LifecycleObserver {
    private LifecycleOwner owner;
    private MessageCenter center;
    private MessageListener listener;
    public LifeCycleListenerHandlerCreate(LifecycleOwner owner, MessageCenter center, MessageListener listener) {
        this.owner = owner;
        this.center = center;
        this.listener = listener;
    }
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

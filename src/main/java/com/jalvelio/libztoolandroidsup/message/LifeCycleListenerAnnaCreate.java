/*
 * Keeps a target's annotated handlers registered with a MessageCenter from the owner's create
 * event until its destroy event, then removes itself from the owner's lifecycle.
 */
package com.jalvelio.libztoolandroidsup.message;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.evdetra.ztool.message.MessageCenter;

@SuppressWarnings("unused")
public class LifeCycleListenerAnnaCreate implements LifecycleObserver {
    private LifecycleOwner owner;
    private MessageCenter center;
    private Object target;
    public LifeCycleListenerAnnaCreate(MessageCenter center, LifecycleOwner owner, Object target){
        this.center=center;
        this.owner=owner;
        this.target=target;
    }
    /**
     * If this observer is added after the owner is already created, the lifecycle replays
     * ON_CREATE on addObserver, so registration still happens.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate(){
        this.center.registerAnnotated(target);
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(){
        this.center.unregisterAnnotated(target);
        // Done after unregistering, so the owner's lifecycle no longer holds this observer once
        // the target is out of the center.
        this.owner.getLifecycle().removeObserver(this);
    }
}

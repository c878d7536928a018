/*
 * Keeps a target's annotated handlers registered with a MessageCenter while the owner is started:
 * registered on ON_START and unregistered on ON_STOP.
 */
package com.jalvelio.libztoolandroidsup.message;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.evdetra.ztool.message.MessageCenter;

public class LifeCycleListenerAnnaStart implements LifecycleObserver {
    private LifecycleOwner owner;
    private MessageCenter center;
    private Object target;
    /**
     * Only detaches the observer, since ON_STOP runs before ON_DESTROY and has already
     * unregistered the target.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(){
        this.owner.getLifecycle().removeObserver(this);
    }
    /**
     * Runs on every start, so the target may be registered many times over the owner's life.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart(){
        this.center.registerAnnotated(target);
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop(){
        this.center.unregisterAnnotated(target);
    }
}

/*
 * Keeps a target's annotated handlers registered with a MessageCenter only while the owner is
 * resumed: registered on ON_RESUME and unregistered on ON_PAUSE.
 */
package com.jalvelio.libztoolandroidsup.message;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.evdetra.ztool.message.MessageCenter;

public class LifeCycleListenerAnnaResume implements LifecycleObserver {
    private LifecycleOwner owner;
    private MessageCenter center;
    private Object target;
    public LifeCycleListenerAnnaResume(MessageCenter center, LifecycleOwner owner, Object target){
        this.center=center;
        this.owner=owner;
        this.target=target;
    }
    /**
     * Destroy only detaches the observer, because ON_PAUSE is dispatched before ON_DESTROY and has
     * already unregistered the target.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(){
        this.owner.getLifecycle().removeObserver(this);
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause(){
        this.center.unregisterAnnotated(target);
    }
    /**
     * Fires on every return to the foreground, so the target may be registered and unregistered
     * many times during one owner's life.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(){
        this.center.registerAnnotated(target);
    }
}

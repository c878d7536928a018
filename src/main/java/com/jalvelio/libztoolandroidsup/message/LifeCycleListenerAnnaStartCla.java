/*
 * Registers a target with an AnnotatedMessageCenter while the owner is started and unregisters it
 * on stop.
 */
package com.jalvelio.libztoolandroidsup.message;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.evdetra.ztool.d.messaging.AnnotatedMessageCenter;

public class LifeCycleListenerAnnaStartCla implements LifecycleObserver {
    private LifecycleOwner owner;
    private AnnotatedMessageCenter center;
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
     * Runs on every start, pairing with the unregister in onStop.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart(){
        this.center.register(target);
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop(){
        this.center.unregister(target);
    }
}

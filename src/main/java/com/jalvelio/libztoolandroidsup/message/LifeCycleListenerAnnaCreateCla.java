/*
 * Registers a target with an AnnotatedMessageCenter on the owner's create event. On destroy it
 * unregisters the target and removes itself from the owner's lifecycle.
 */
package com.jalvelio.libztoolandroidsup.message;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.evdetra.ztool.d.messaging.AnnotatedMessageCenter;

public class LifeCycleListenerAnnaCreateCla implements LifecycleObserver {
    private LifecycleOwner owner;
    private AnnotatedMessageCenter center;
    private Object target;
    /**
     * LifeCycleBinder builds this with the owner passed as both owner and target.
     */
    public LifeCycleListenerAnnaCreateCla(AnnotatedMessageCenter center, LifecycleOwner owner, Object target){
        this.center=center;
        this.owner=owner;
        this.target=target;
    }
    /**
     * When added to an already created owner, the lifecycle replays ON_CREATE, so this runs on
     * addObserver.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate(){
        this.center.register(target);
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(){
        this.center.unregister(target);
        this.owner.getLifecycle().removeObserver(this);
    }
}

/*
 * Keeps one MessageListener registered with an AnnotatedMessageCenter only while the owner is
 * started: registered on ON_START and unregistered on ON_STOP.
 */
package com.jalvelio.libztoolandroidsup.message;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.evdetra.ztool.message.MessageListener;
import com.evdetra.ztool.d.messaging.AnnotatedMessageCenter;

public class LifeCycleListenerHandlerStartCla implements LifecycleObserver {
    private LifecycleOwner owner;
    private AnnotatedMessageCenter center;
    private MessageListener listener;
    /**
     * The arguments come in the order owner, center, listener. The center is not contacted until
     * the first start.
     */
    public LifeCycleListenerHandlerStartCla(LifecycleOwner owner, AnnotatedMessageCenter center, MessageListener listener) {
        this.owner = owner;
        this.center = center;
        this.listener = listener;
    }
    /**
     * Only detaches the observer, since ON_STOP runs before ON_DESTROY and has already
     * unregistered the listener.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(){
        this.owner.getLifecycle().removeObserver(this);
    }
    /**
     * Runs on every start, so the listener is registered again each time the owner becomes
     * visible.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart(){
        this.center.register(listener);
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop(){
        this.center.unregister(listener);
    }
}

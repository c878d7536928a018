/*
 * Registers one MessageListener with an AnnotatedMessageCenter on the owner's create event. On
 * destroy it unregisters the listener and removes itself from the owner's lifecycle.
 */
package com.jalvelio.libztoolandroidsup.message;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.evdetra.ztool.message.MessageListener;
import com.evdetra.ztool.d.messaging.AnnotatedMessageCenter;

public class LifeCycleListenerHandlerCreateCla implements LifecycleObserver{
    private LifecycleOwner owner;
    private AnnotatedMessageCenter center;
    private MessageListener listener;
    /**
     * The arguments come in the order owner, center, listener, unlike the Anna observers, which
     * take the center first.
     */
    public LifeCycleListenerHandlerCreateCla(LifecycleOwner owner, AnnotatedMessageCenter center, MessageListener listener) {
        this.owner = owner;
        this.center = center;
        this.listener = listener;
    }
    /**
     * When added to an already created owner, the lifecycle replays ON_CREATE, so registration
     * happens on addObserver.
     */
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

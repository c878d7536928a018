/*
 * Keeps one MessageListener registered with an AnnotatedMessageCenter only while the owner is
 * resumed: registered on ON_RESUME and unregistered on ON_PAUSE.
 */
package com.jalvelio.libztoolandroidsup.message;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.evdetra.ztool.message.MessageListener;
import com.evdetra.ztool.d.messaging.AnnotatedMessageCenter;

public class LifeCycleListenerHandlerResumeCla implements LifecycleObserver {
    private LifecycleOwner owner;
    private AnnotatedMessageCenter center;
    private MessageListener listener;
    /**
     * The arguments come in the order owner, center, listener. The center is not contacted until
     * the first resume.
     */
    public LifeCycleListenerHandlerResumeCla(LifecycleOwner owner, AnnotatedMessageCenter center, MessageListener listener) {
        this.owner = owner;
        this.center = center;
        this.listener = listener;
    }
    /**
     * Only detaches the observer, since ON_PAUSE runs before ON_DESTROY and has already
     * unregistered the listener.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(){
        this.owner.getLifecycle().removeObserver(this);
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause(){
        this.center.unregister(listener);
    }
    /**
     * Runs on every resume, so the listener is registered again each time the owner returns to the
     * foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(){
        this.center.register(listener);
    }
}

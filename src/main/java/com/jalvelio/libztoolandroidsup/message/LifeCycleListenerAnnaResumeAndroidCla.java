/*
 * Registers a target with an AndroidMessageCenter while the owner is resumed and unregisters it on
 * pause.
 */
package com.jalvelio.libztoolandroidsup.message;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.evdetra.android.message.AndroidMessageCenter;

public class LifeCycleListenerAnnaResumeAndroidCla implements LifecycleObserver {
    private LifecycleOwner owner;
    private AndroidMessageCenter center;
    private Object target;
    /**
     * Only detaches the observer, since ON_PAUSE runs before ON_DESTROY and has already
     * unregistered the target.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(){
        this.owner.getLifecycle().removeObserver(this);
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause(){
        this.center.unregister(target);
    }
    /**
     * Runs on every resume, pairing with the unregister in onPause.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(){
        this.center.register(target);
    }
}

/*
 * Registers a target with an AndroidMessageCenter on the owner's create event. On destroy it
 * unregisters the target and removes itself from the owner's lifecycle.
 */
package com.jalvelio.libztoolandroidsup.message;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.evdetra.android.message.AndroidMessageCenter;

public class LifeCycleListenerAnnaCreateAndroidCla implements LifecycleObserver {
    private LifecycleOwner owner;
    private AndroidMessageCenter center;
    private Object target;
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate(){
        this.center.register(target);
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(){
        this.center.unregister(target);
        // The lifecycle registry allows an observer to remove itself during its own callback.
        this.owner.getLifecycle().removeObserver(this);
    }
}

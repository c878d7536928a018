/*
 * Registers an owner with an AnnotatedMessageCenter right away and attaches an observer that
 * registers the same owner on create and unregisters it on destroy.
 */
package com.jalvelio.libztoolandroidsup.message;

import androidx.lifecycle.LifecycleOwner;

import com.evdetra.ztool.d.messaging.AnnotatedMessageCenter;

public final class LifeCycleBinder {
    public static void bind(AnnotatedMessageCenter center,LifecycleOwner owner){
        center.register(owner);
        LifeCycleListenerAnnaCreateCla s =new LifeCycleListenerAnnaCreateCla(center,owner,owner);
        owner.getLifecycle().addObserver(s);
    }
}

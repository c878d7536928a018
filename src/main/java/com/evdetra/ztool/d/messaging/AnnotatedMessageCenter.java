package com.evdetra.ztool.d.messaging;

import com.evdetra.ztool.d.messaging.scan.FullHandlerScanner;
import com.evdetra.ztool.d.messaging.scan.HandlerMethod;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 额外扫描类型注册注解的消息中心
 */
public final class AnnotatedMessageCenter extends MessageCenter {
    /**
     * Keyed by the registered object, so the object's equals and hashCode decide whether a later
     * register replaces it.
     */
    private final HashMap<Object, FullHandlerScanner> handlersByObject = new HashMap<>();

    @Override
    public final synchronized void register(Object o) {
        // Removing the old handlers first keeps a repeat register from adding them twice. This is
        // done at once, also while dispatching (deliver iterates a copy of each listener set), so
        // a deferred removal cannot take away the handlers added here.
        FullHandlerScanner previous = handlersByObject.remove(o);
        if (previous != null) {
            for (HandlerMethod method : previous.handlers) {
                removeListenerNow(method.name, method);
            }
        }
        FullHandlerScanner scanner = new FullHandlerScanner(o);
        // The full scanner also yields TypeHandler entries, registered under the parameter class
        // name as their topic.
        for (HandlerMethod method : scanner.handlers) {
            addListener(method.name, method);
        }
        handlersByObject.put(o, scanner);
    }

    @Override
    public final synchronized void unregister(final Object obj) {
        // Changing listener sets while deliver iterates them would break that iteration, so
        // removal waits until dispatch ends.
        if (dispatching) {
            defer(new Runnable() {
                @Override
                public final void run() {
                    unregisterNow(obj);
                }
            });
        }
        else {
            unregisterNow(obj);
        }
    }

    @Override
    protected final synchronized void unregisterNow(Object o) {
        if (handlersByObject.containsKey(o)) {

            FullHandlerScanner scanner = handlersByObject.get(o);
            ArrayList<HandlerMethod> handlers = scanner.handlers;

            for (HandlerMethod method : handlers) {
                removeListener(method.name, method);
            }

            handlersByObject.remove(o);
        }
    }

    @Override
    public final String toString() {
        return super.toString()
                + "\r\nZMessageCenterCla"
                + "\r\n|-annaHandlerMapCla-" + handlersByObject
                + "\r\n";
    }

}

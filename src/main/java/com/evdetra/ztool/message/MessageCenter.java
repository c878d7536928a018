/*
 * Synchronous publish-subscribe hub: send, sendTag and sendEmpty wrap values in a Message2 and
 * hand it to every registered MessageListener on the caller's thread. Each object given to
 * registerAnnotated gets an IdMethodDispatcher listener, kept in a map so that unregisterAnnotated
 * can find and remove that same listener.
 */
package com.evdetra.ztool.message;

import com.evdetra.ztool.d.dispatch.IdMethodDispatcher;

import java.util.HashMap;
import java.util.HashSet;

public final class MessageCenter {
    public static MessageCenter instance = new MessageCenter();


    /**
     * Guarded by its own monitor; the set's iteration order is unspecified, so listeners run in no
     * fixed order.
     */
    private HashSet<MessageListener> handlers = new HashSet<>();
    /**
     * Keyed by object equality, with one dispatcher per object.
     */
    private HashMap<Object, IdMethodDispatcher> annaHandlers = new HashMap<>();


    /**
     * Iterates over a snapshot taken under the lock, so listeners may register or unregister
     * during dispatch.
     */
    private void dispatch(Message2 msg) {
        MessageListener[] snapshot;
        synchronized (handlers) {
            snapshot = handlers.toArray(new MessageListener[0]);
        }
        for (MessageListener listener : snapshot) {
            // Runs on the sender's thread, and an exception thrown by one listener propagates and
            // skips the remaining listeners.
            listener.onMessage(msg);
        }
    }

    public final void sendEmpty() {
        // The byte constructor yields type 101 with no payload or tag.
        Message2 msg = new Message2((byte) 0);
        dispatch(msg);
    }


    public final void send(int msgType, Object obj) {
        Message2 msg = new Message2(msgType, obj);
        dispatch(msg);
    }


    public final void register(MessageListener listener) {
        synchronized (handlers) {
            // HashSet.add keeps an existing equal element, so removing and then adding makes the
            // set hold the newly passed instance.
            if (!handlers.add(listener)) {
                handlers.remove(listener);
                handlers.add(listener);
            }
        }
    }

    public final void sendTag(String msgtag) {
        // Tag messages use type 100 and carry no object.
        Message2 msg = new Message2(100, null, msgtag);
        dispatch(msg);
    }

    public final void registerAnnotated(Object object) {
        // Registering an equal object again is ignored, so it keeps its first dispatcher.
        if (annaHandlers.containsKey(object)) {
            return;
        }
        IdMethodDispatcher idMethodDispatcher = new IdMethodDispatcher(object);
        synchronized (annaHandlers) {
            annaHandlers.put(object, idMethodDispatcher);
        }
        register(idMethodDispatcher);
    }

    public final void unregister(MessageListener listener) {
        synchronized (handlers) {
            handlers.remove(listener);
        }
    }

    public final void unregisterAnnotated(Object object) {
        IdMethodDispatcher annotationDispatcher = annaHandlers.get(object);
        if (annotationDispatcher != null) {
            unregister(annotationDispatcher);
            annaHandlers.remove(object);
        }
    }


    @Override
    public final String toString() {
        return "ZMessageCenter{" +
                "handlers=" + handlers +
                ", annaHandlers=" + annaHandlers +
                '}' + ",handleSize:" + handlers.size() + ",annaHandlersSize:" + annaHandlers.size();
    }
}

/*
 * Keeps a set of listeners for each topic name and delivers each message synchronously to the
 * listeners of its tag, returning whether any of them received it. A sticky message that reaches
 * no one is queued under its topic and replayed when that topic gets its first listener. register
 * scans an object through HandlerScanner and adds one HandlerMethod for each annotated method.
 * unregister and removeListener calls made during delivery are pushed onto a stack and run when
 * the outermost delivery ends.
 */
package com.evdetra.ztool.d.messaging;

import com.evdetra.ztool.d.messaging.scan.HandlerMethod;
import com.evdetra.ztool.d.messaging.scan.HandlerScanner;
import com.evdetra.ztool.message.Message2;
import com.evdetra.ztool.message.MessageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Stack;

/**
 * Description:<br>
 * <p>可以自动扫描Handler注解方法的消息中心</p>
 */

public class MessageCenter {

    /**
     * A topic's entry is removed when its set empties, so addListener finding no set means the
     * topic had no listener, which is when pending sticky messages are replayed.
     */
    private final HashMap<String, HashSet<MessageListener>> listenersByName = new HashMap<>();
    /**
     * Holds undelivered sticky messages. push adds at the head and poll takes from the head, so
     * replay runs newest first.
     */
    private final HashMap<String, LinkedList<Message2>> pendingByName = new HashMap<>();
    /**
     * Remembers each registered object's scan so the same HandlerMethod instances can be removed
     * later.
     */
    private final HashMap<Object, HandlerScanner> objectHandlers = new HashMap<>();

    /**
     * Runs last-pushed first when drained.
     */
    private final Stack<Runnable> deferred = new Stack<>();
    /**
     * Only set and cleared inside deliver; a nested deliver restores the value it found, so the
     * outer one stays marked until it finishes.
     */
    protected boolean dispatching = false;

    private boolean send(int type, String tag, Object obj, boolean sticky) {
        Message2 message2 = new Message2(type, obj, tag);
        return deliver(message2, sticky);
    }

    private synchronized boolean deliver(final Message2 message2, boolean sticky) {
        boolean wasDispatching = dispatching;
        dispatching = true;

        String topic = message2.tag;
        boolean delivered = false;

        // A null tag reaches no listener; if the message is sticky, it is queued under the null
        // key.
        if (topic != null) {
            HashSet<MessageListener> set = listenersByName.get(topic);

            if (set != null) {
                // Iterating a copy lets a listener add listeners mid-delivery without breaking the
                // loop; listeners added that way do not get the current message.
                for (final MessageListener listener : new ArrayList<>(set)) {
                    listener.onMessage(message2);
                    delivered = true;
                }
            }
        }

        if (!delivered && sticky) {
            synchronized (pendingByName) {
                LinkedList<Message2> list = pendingByName.get(topic);

                if (list == null) {
                    list = new LinkedList<>();
                }
                list.push(message2);

                pendingByName.put(topic, list);
            }
        }

        // Only the outermost delivery drains deferred tasks. While they run, dispatching is still
        // true, so the removeListener calls made by an unregister task push again and this same
        // loop runs them. A null entry stops draining and leaves the rest queued.
        if (!wasDispatching && !deferred.isEmpty()) {
            synchronized (deferred) {
                while (!deferred.isEmpty()) {
                    Runnable r = deferred.pop();

                    if (r != null) {
                        r.run();
                    } else {
                        break;
                    }
                }
            }
        }

        dispatching = wasDispatching;

        return delivered;
    }

    // 加监听的
    public synchronized void register(Object listener) {
        // 把自己取消注册掉，防止重复
        HandlerScanner previous = objectHandlers.remove(listener);
        // Dropping the previous scan's handlers keeps a repeated register from leaving two
        // HandlerMethods for each annotated method.
        if (previous != null) {
            for (HandlerMethod method : previous.handlers) {
                removeListenerNow(method.name, method);
            }
        }
        // 扫描之后添加所有的监听的名字
        HandlerScanner scanner = new HandlerScanner(listener);
        for (HandlerMethod method : scanner.handlers) {
            addListener(method.name, method);
        }
        // 放到之前已经注册的地方
        objectHandlers.put(listener, scanner);
    }

    // 加延迟任务的
    public final void defer(Runnable r) {
        synchronized (deferred) {
            deferred.push(r);
        }
    }

    /**
     * Only the first listener of a topic triggers replay. Each queued message is delivered with
     * sticky false, so it is not queued again, and the topic's pending list is then dropped.
     */
    public final synchronized void addListener(String topic, MessageListener listener) {
        LinkedList<Message2> pending;
        HashSet<MessageListener> set = listenersByName.get(topic);

        if (set == null) {
            set = new HashSet<>();
            set.add(listener);
            listenersByName.put(topic, set);

            synchronized (pendingByName) {
                pending = pendingByName.get(topic);
                if (pending != null) {
                    Message2 message2;
                    while ((message2 = pending.poll()) != null) {
                        deliver(message2, false);
                    }
                    pendingByName.remove(topic);
                }
            }
        } else {
            // Remove-then-add replaces an equal stored listener with this instance; a plain add
            // would keep the old one.
            if (set.contains(listener)) {
                set.remove(listener);
            }
            set.add(listener);
        }
    }

    /**
     * The post and send overloads below all end in send(int,...). These two use type 0, postWithId
     * carries the id as the type, and only the payload forms can be sticky.
     */
    public final boolean postByName(String topic) {
        return send(0, topic, null, false);
    }

    public final boolean postWithId(String topic, int id) {
        return send(id, topic, null, false);
    }

    public final boolean postWithPayload(String topic, Object obj, boolean sticky) {
        return send(0, topic, obj, sticky);
    }

    public final boolean post(String topic) {
        return postByName(topic);
    }

    public final boolean send(String topic) {
        return postByName(topic);
    }

    public final boolean post(String topic, int id) {
        return postWithId(topic, id);
    }

    public final boolean post(String topic, Object obj, boolean sticky) {
        return postWithPayload(topic, obj, sticky);
    }

    public final boolean send(String topic, Object obj, boolean sticky) {
        return postWithPayload(topic, obj, sticky);
    }

    /**
     * During delivery the removal waits until the outermost deliver finishes; otherwise it happens
     * now.
     */
    public synchronized void unregister(final Object obj) {
        if (dispatching) {
            defer(new Runnable() {
                @Override
                public final void run() {
                    unregisterNow(obj);
                }
            });
        } else {
            unregisterNow(obj);
        }
    }

    public final synchronized void removeListener(final String name, final MessageListener listener) {
        if (dispatching) {
            defer(new Runnable() {
                @Override
                public final void run() {
                    removeListenerNow(name, listener);
                }
            });
        } else {
            removeListenerNow(name, listener);
        }
    }

    protected synchronized void unregisterNow(Object o) {
        if (objectHandlers.containsKey(o)) {

            HandlerScanner scanner = objectHandlers.get(o);
            ArrayList<HandlerMethod> handlers = scanner.handlers;

            for (HandlerMethod method : handlers) {
                removeListener(method.name, method);
            }

            objectHandlers.remove(o);
        }
    }

    /**
     * Does nothing for an unknown topic or listener.
     */
    protected final synchronized void removeListenerNow(String name, MessageListener listener) {
        HashSet<MessageListener> set = listenersByName.get(name);
        if (set != null) {
            set.remove(listener);
            if (set.isEmpty()) {
                listenersByName.remove(name);
            }
        }
    }

    @Override
    public String toString() {
        return "ZMessageCenterStr"
                + "\r\n|-handlerMap-" + listenersByName
                + "\r\n|-annaHandlerMap-" + objectHandlers
                + "\r\n";
    }

}

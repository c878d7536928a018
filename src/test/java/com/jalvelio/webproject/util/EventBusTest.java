/*
 * Tests several message buses: AnnotatedMessageCenter with topic handlers, the topic bus reached
 * through EventBus and AppMessageBus with sticky replay and lifecycle binding, an id bus that
 * calls DispatchId methods, and a plain MessageCenter whose listener follows the started state.
 * Screen is the shared receiver: a LifecycleOwner whose handlers append each payload to got. The
 * tests check delivery by the order and size of that list.
 */
package com.jalvelio.webproject.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.evdetra.ztool.d.dispatch.DispatchId;
import com.evdetra.ztool.d.messaging.AnnotatedMessageCenter;
import com.evdetra.ztool.d.messaging.scan.TopicHandler;
import com.evdetra.ztool.message.MessageCenter;
import com.jalvelio.libztoolandroidsup.message.LifeCycleBinder;
import com.jalvelio.libztoolandroidsup.message.LifeCycleListenerHandlerStart;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusTest {

    public static class Screen implements LifecycleOwner {
        /**
         * The lifecycle is moved only by the test through handleLifecycleEvent, so delivery can be
         * checked at each state.
         */
        final LifecycleRegistry registry = new LifecycleRegistry(this);
        final List<Object> got = new ArrayList<>();

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }

        @TopicHandler(name = "onPrintStateChange")
        public void onPrintState(int state) {
            got.add(state);
        }

        @TopicHandler(name = "onGetUpdateInfo")
        public void onUpdate(String info) {
            got.add(info);
        }

        /**
         * Called by numeric id rather than topic name; an int payload sent with id 1027 lands
         * here.
         */
        @DispatchId(id = 1027)
        public void onPayInfo(int amount) {
            got.add(amount);
        }
    }

    /** Registers its screen when the "join" message comes. */
    public static class Joiner {
        /**
         * The center is kept so the handler can register the screen while a message is still being
         * delivered.
         */
        final AnnotatedMessageCenter center;
        final Screen screen = new Screen();

        Joiner(AnnotatedMessageCenter center) {
            this.center = center;
        }

        @TopicHandler(name = "join")
        public void onJoin(String who) {
            // Registration happens inside delivery of "join", which the first test uses to check
            // that handlers added mid-delivery are kept.
            center.register(screen);
        }
    }

    @Test
    public void aScreenRegisteredWhileAMessageIsDeliveredKeepsItsHandlers() {
        AnnotatedMessageCenter center = new AnnotatedMessageCenter();
        Joiner joiner = new Joiner(center);
        center.register(joiner);
        center.post("join", "a", false);
        // post returns true when a handler took the message, so the screen registered during
        // "join" must already receive it.
        assertTrue(center.post("onPrintStateChange", 3, false));
        assertEquals(3, joiner.screen.got.get(0));
    }

    @Test
    public void topicBusDeliversPayloadsStickyReplayAndFollowsTheLifecycle() {
        // Posted as sticky before any receiver exists; binding a new screen replays it, which is
        // why "v2" is at index 0.
        EventBus.center.post("onGetUpdateInfo", "v2", true);
        Screen screen = new Screen();
        LifeCycleBinder.bind(AppMessageBus.defaultBus, screen);
        assertEquals("v2", screen.got.get(0));

        // The test posts through EventBus.instance, EventBus.bus and EventBus.center and binds
        // through AppMessageBus.defaultBus, and it expects all of them to reach the bound screen
        // once it is created.
        screen.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        assertTrue(EventBus.instance.post("onPrintStateChange", 3, false));
        assertEquals(3, screen.got.get(1));

        screen.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // After ON_DESTROY the screen is no longer bound, so post reports false and got stays at
        // two entries.
        assertFalse(EventBus.bus.post("onPrintStateChange", 4, false));
        assertEquals(2, screen.got.size());
    }

    @Test
    public void idBusCallsTheMethodOfTheIdWithThePrimitivePayload() {
        Screen screen = new Screen();
        EventBus.messageCenter.registerAnnotated(screen);
        EventBus.sender.send(1027, 5);
        // Id 1028 has no method on Screen, so it adds nothing.
        EventBus.sender.send(1028, 6);
        EventBus.messageCenter.unregisterAnnotated(screen);
        // Sent after unregistering, so it is dropped, and got holds only 5.
        EventBus.sender.send(1027, 7);
        assertEquals(1, screen.got.size());
        assertEquals(5, screen.got.get(0));
    }

    @Test
    public void aListenerObservingTheStartedStateHearsMessagesOnlyWhileStarted() {
        MessageCenter center = new MessageCenter();
        Screen screen = new Screen();
        // The listener hears messages only between ON_START and ON_STOP; it appends each message's
        // obj.
        screen.registry.addObserver(new LifeCycleListenerHandlerStart(screen, center, msg -> screen.got.add(msg.obj)));
        screen.registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        center.send(1, "started");
        screen.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        center.send(1, "stopped");
        // The message sent after ON_STOP never arrives, leaving only "started".
        assertEquals(List.of("started"), screen.got);
    }
}

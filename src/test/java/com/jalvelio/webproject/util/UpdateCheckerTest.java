/*
 * Runs UpdateChecker against a loopback server that serves the update JSON and collects what the
 * checker posts on EventBus under the onGetUpdateInfo topic. The answers are delivered through the
 * main looper. awaitRequests therefore first waits until the server has seen the requests and then
 * idles that looper repeatedly. After each test the screen is unregistered and the server stopped.
 */
package com.jalvelio.webproject.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evdetra.ztool.d.messaging.scan.TopicHandler;
import com.jalvelio.webproject.model.UpdateInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateCheckerTest {
    /**
     * The update file's address; the loopback server's answer is set and removed on it.
     */
    static final String URL = "http://download.appupdate.example/app/update.json";

    /**
     * EventBus receiver whose TopicHandler method collects each UpdateInfo. The copy-on-write list
     * tolerates adds from a thread other than the one reading it.
     */
    public static class Screen {
        final List<UpdateInfo> got = new CopyOnWriteArrayList<>();

        @TopicHandler(name = "onGetUpdateInfo")
        public void onGetUpdateInfo(UpdateInfo info) {
            got.add(info);
        }
    }

    private final Screen screen = new Screen();
    private LoopbackServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LoopbackServer.start();
        app = RuntimeEnvironment.getApplication();
        EventBus.instance.register(screen);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.instance.unregister(screen);
        server.stop();
    }

    /**
     * Polls up to 250 times at 20 ms, about 5 s, for the request count. It then idles the main
     * looper 50 times over about 1 s so posted results get delivered. It never fails on timeout;
     * the asserts that follow do.
     */
    private void awaitRequests(int count) throws Exception {
        for (int i = 0; i < 250 && server.received("update.json", 0).size() < count; i++) Thread.sleep(20);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void newerAndSameVersionArePostedAndAMissingFileIsNot() throws Exception {
        server.put(URL, "{\"ver\":5,\"verStr\":\"1.2.0\",\"downloadUrl\":\"http://download.appupdate.example/app/app.apk\","
                + "\"updateMessage\":\"修复问题\"}");
        // Two menu checks back to back make only one request and one post, which the exact counts
        // below confirm.
        UpdateChecker.getInstance().checkUpdateFromMenu(app);
        UpdateChecker.getInstance().checkUpdateFromMenu(app);
        awaitRequests(1);
        assertEquals(1, server.received("update.json", 0).size());
        assertEquals(1, screen.got.size());
        UpdateInfo found = screen.got.get(0);
        assertTrue(found.isShouldUpdate());
        assertTrue(found.isFromMenu());
        assertEquals("1.2.0", found.getVerStr());
        assertEquals("http://download.appupdate.example/app/app.apk", found.getDownloadUrl());

        // Version 0 is no update but is still posted, with shouldUpdate false, and fromMenu false
        // because checkUpdate is not the menu path.
        server.put(URL, "{\"ver\":0,\"verStr\":\"1.0\"}");
        UpdateChecker.getInstance().checkUpdate(app);
        awaitRequests(2);
        assertEquals(2, screen.got.size());
        assertFalse(screen.got.get(1).isShouldUpdate());
        assertFalse(screen.got.get(1).isFromMenu());

        // With the file removed the request still happens, since the wait is for the third one,
        // but nothing is posted.
        server.remove(URL);
        UpdateChecker.getInstance().checkUpdateFromMenu(app);
        awaitRequests(3);
        assertEquals(2, screen.got.size());
    }
}

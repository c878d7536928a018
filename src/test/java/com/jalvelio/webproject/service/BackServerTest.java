/*
 * Tests BackServer, the service that keeps location, uploads fixes and runs a watchdog, against a
 * LoopbackServer that records requests and answers the ones it is given. setUp grants fine
 * location and enables GPS. run() finds the intent the app used to start BackServer and drives the
 * service through create and startCommand. fix() simulates a GPS fix and idles the main looper so
 * listeners run at once. Page receives fixes published on the onKeepLocationGet topic once it is
 * registered with EventBus.
 */
package com.jalvelio.webproject.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.evdetra.core.prefs.PrefsUtil;
import com.evdetra.ztool.d.messaging.scan.TopicHandler;
import com.jalvelio.webproject.util.EventBus;
import com.jalvelio.webproject.util.cache.CacheManager;
import com.jalvelio.webproject.util.loc.KeepLocConfig;
import com.jalvelio.webproject.util.watchdog.WatchdogTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.server.LoopbackServer;

/** Runs on the app's own Application (WebApplication), which the service and its watchdog read. */
@RunWith(RobolectricTestRunner.class)
public class BackServerTest {
    /**
     * The upload address the test later answers with "ok", so that uploads start to succeed.
     */
    static final String UPLOAD = "http://service.example/api/location/upload";

    public static class Page {
        /**
         * Copy-on-write, so fixes added while the test reads the list do not break the read.
         */
        final List<Location> fixes = new CopyOnWriteArrayList<>();

        @TopicHandler(name = "onKeepLocationGet")
        public void onKeepLocationGet(Location location) {
            fixes.add(location);
        }
    }

    private Application app;
    private LocationManager locations;
    private LoopbackServer server;
    private ServiceController<BackServer> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Thread.setDefaultUncaughtExceptionHandler(null);
        server = LoopbackServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) service.destroy();
        server.stop();
    }

    /**
     * Skips started intents for other components until BackServer's turns up, so the extras the
     * app put on it reach the service. startCommand(0, 1) passes flags 0 and start id 1.
     */
    private BackServer run() {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started.getComponent() == null || !BackServer.class.getName().equals(started.getComponent().getClassName()));
        service = Robolectric.buildService(BackServer.class, started).create().startCommand(0, 1);
        return service.get();
    }

    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition up to 250 times, 20 ms apart, about 5 s, idling the main looper between
     * tries so posted work can finish.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theKeepLocationModuleArrivesThroughTheIntentAndReportsFixes() {
        Page page = new Page();
        EventBus.instance.register(page);
        try {
            // The interval is set before the start, so the module passed in the intent carries it.
            KeepLocConfig.config.interval = 5;
            BackServer.startWithModule(app, KeepLocConfig.config);
            BackServer server = run();
            assertFalse(shadowOf(server).isStoppedBySelf());
            assertTrue(BackServer.instance.isModuleRunning(KeepLocConfig.config));
            // A running module must put the service in the foreground, with its notification on
            // the channel named here.
            assertEquals("com.xfd365.nongshop", shadowOf(server).getLastForegroundNotification().getChannelId());

            fix(30.5, 114.3);
            // Records how many fixes arrived. After stopModule, a new fix must leave this count
            // unchanged.
            int heard = page.fixes.size();
            assertTrue(heard > 0);
            assertEquals(30.5, page.fixes.get(0).getLatitude(), 0);
            BackServer.instance.stopModule(KeepLocConfig.config);
            assertFalse(BackServer.instance.isModuleRunning(KeepLocConfig.config));
            fix(30.6, 114.4);
            assertEquals(heard, page.fixes.size());
        } finally {
            EventBus.instance.unregister(page);
        }
    }

    @Test
    public void withNothingToKeepTheServiceStopsItself() throws Exception {
        BackServer.start(app);
        // With no module and nothing in prefs to keep, the service stops itself right after
        // starting.
        assertTrue(shadowOf(run()).isStoppedBySelf());
        // the app's start was recorded in the event log before any of this
        String events = new String(Files.readAllBytes(new File(app.getFilesDir(), "event.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(events.endsWith(" 应用启动\n"));
    }

    @Test
    public void fixesAreUploadedAndThoseTheServerMissedAreSentLater() throws Exception {
        // Turns keeping on with token t1 and a keepTime of 60000 ms before the service starts, so
        // its location helper runs from the start.
        PrefsUtil.putBoolean(app, "isNeedKeepLoc", true);
        PrefsUtil.putString(app, "token", "t1");
        PrefsUtil.putLong(app, "keepTime", 60000L);
        BackServer.start(app);
        assertTrue(run().locationHelper.isRunning());

        fix(30.5, 114.3);
        // The server has no answer for the upload yet, so the first fix fails and stays in the
        // cache.
        await(() -> CacheManager.instance.cacheModels.size() == 1);
        server.put(UPLOAD, "ok");
        // Once the upload is answered with ok, the looper moves 61 s ahead, past the 60000 ms
        // keepTime, before the second fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        fix(30.6, 114.4);
        await(() -> CacheManager.instance.cacheModels.isEmpty());
        List<LoopbackServer.Request> uploads = server.received("/api/location/upload", 0);
        // Three uploads arrive: the failed first try for 30.5, then 30.6, then the cached 30.5
        // sent again. That order explains indices 1 and 2 below.
        assertEquals(3, uploads.size());
        assertTrue(uploads.get(1).bodyText().startsWith("token=t1&flat=30.6&flng=114.4&add_time="));
        assertTrue(uploads.get(2).bodyText().startsWith("token=t1&flat=30.5&flng=114.3&add_time="));
    }

    @Test
    public void theWatchdogSendsAHeartbeatEachRunAndAHealthNoteEverySixth() throws Exception {
        PrefsUtil.putString(app, "token", "t1");
        // Six watchdog runs give seven requests: one heartbeat per run plus one health note on the
        // sixth run.
        for (int i = 0; i < 6; i++) WatchdogTask.instance.doWork();
        List<LoopbackServer.Request> beats = server.received("/api/watchdog/heartbeat", 0);
        assertEquals(7, beats.size());
        assertTrue(beats.get(0).bodyText().startsWith("token=t1&text="));
        // The sixth heartbeat must end with the check count 5. The seventh request carries the
        // health note text.
        assertTrue(beats.get(5).bodyText().endsWith("ctimes%3A5"));
        assertTrue(beats.get(6).bodyText().contains("%E5%BE%85%E8%A1%A5%E4%BC%A0"));
        // The check counter is back to 0 once the health note has been sent.
        assertEquals(0, PrefsUtil.getInt(app, "checkTimes"));
    }
}

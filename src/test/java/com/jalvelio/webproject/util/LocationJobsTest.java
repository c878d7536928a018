/*
 * Drives the page's location calls through PageHost, which runs the app with the page's consent
 * already given, and checks what reaches the page's log, the system location manager and the
 * loopback server. DeviceEvents scripts the device, with GPS off or a position at given
 * coordinates. answerPermissions answers the prompt the previous call raised, so it must follow
 * that call. The tests share static state through PageHost.log(), PrefsUtil and
 * BackServer.instance, and tearDown closes the host.
 */
package com.jalvelio.webproject.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import com.evdetra.core.prefs.PrefsUtil;
import com.jalvelio.webproject.service.BackServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.page.PageHost;
import standin.page.PageShadow;
import standin.server.LoopbackServer;
import standin.start.DeviceEvents;

/** The page's location jobs: one fix, a GPS fix, and keeping the location in the background service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class LocationJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test launches its own host, and tearDown
     * closes it.
     */
    private final PageHost host = PageHost.launchAgreed();

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Matches one whole log line; entries carry a prefix naming where they went, such as "page> "
     * for calls into the page.
     */
    private boolean logged(String line) {
        return PageHost.log().contains(line);
    }

    /**
     * Reads the interval of the latest GPS request in Robolectric's shadow location manager. It
     * returns -1 when none is registered, which is how the tests see that updates have stopped.
     */
    private long gpsInterval() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        List<android.location.LocationRequest> requests = shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER);
        return requests.isEmpty() ? -1 : requests.get(requests.size() - 1).getIntervalMillis();
    }

    @Test
    public void aFixGoesToThePageOnlyWithTheServiceOnAndLocatingAllowed() throws Exception {
        // With GPS off, a plain reading is refused before any prompt. The GPS-only call still asks
        // for permission and then reports locationError.
        DeviceEvents.run(host, "gps off");
        host.call("requestLocation()");
        assertTrue(logged("page> locServerOff()"));
        host.call("requestLocationGps()");
        host.answerPermissions(true);
        assertTrue(logged("page> locationError()"));

        // Once a position is set, a refused permission gives locPermissionError. A granted one
        // sends the coordinates twice: as two strings to onGetLocation and as a JSON object, led
        // by latitude, to locationGDAll.
        DeviceEvents.run(host, "gps 30.5 114.3");
        host.call("requestLocation()");
        host.answerPermissions(false);
        assertTrue(logged("page> locPermissionError()"));
        host.call("requestLocation()");
        host.answerPermissions(true);
        assertTrue(logged("page> onGetLocation(\"30.5\",\"114.3\")"));
        assertTrue(PageHost.log().stream().anyMatch(line -> line.startsWith("page> locationGDAll(\"{\\\"latitude\\\":30.5,")));

        host.call("toOpenLocServer()");
        assertTrue(logged("start> android.settings.LOCATION_SOURCE_SETTINGS"));
    }

    @Test
    public void keepingTheLocationUploadsEachFixWithTheTokenUntilStopped() throws Exception {
        DeviceEvents.run(host, "gps off");
        // The first start, with GPS off, is refused at once. The second is refused by the
        // permission answer, and keeping stays off.
        host.call("startKeepLoc(\"tok-1\", \"60\")");
        assertTrue(logged("page> locServerOff()"));
        DeviceEvents.run(host, "gps 30.5 114.3");
        host.call("startKeepLoc(\"tok-1\", \"60\")");
        host.answerPermissions(false);
        assertTrue(logged("page> locPermissionError()"));
        assertFalse((Boolean) host.call("isKeepLocWorking()"));

        host.call("startKeepLoc(\"tok-1\", \"60\")");
        host.answerPermissions(true);
        // from Android 11 background location is asked on its own, after the foreground one
        host.answerPermissions(true);
        assertTrue((Boolean) host.call("isKeepLocWorking()"));
        // The "60" argument is in seconds and becomes a GPS request interval of 60000 ms. The
        // upload check joins the URL and the body, so it passes whether the token and latitude
        // travel in the query or in the form body.
        assertEquals(60000, gpsInterval());
        DeviceEvents.run(host, "gps 30.6 114.4");
        LoopbackServer.Request upload = host.server.received("/api/location/upload", 5000).get(0);
        String sent = upload.url + "&" + upload.bodyText();
        assertTrue(sent, sent.contains("token=tok-1") && sent.contains("flat=30.6"));
        // A repeated start while keeping is already running only tells the page locIsWorking.
        host.call("startKeepLoc(\"tok-1\", \"60\")");
        assertTrue(logged("page> locIsWorking()"));

        // Stopping the keeping also stops the BackServer service, as its log line shows.
        host.call("stopKeepLoc()");
        assertFalse((Boolean) host.call("isKeepLocWorking()"));
        assertTrue(logged("service> BackServer stopped"));
    }

    @Test
    public void keepingTheLocationForThePageSendsFixesAndRestartsWithANewInterval() throws Exception {
        // a token left by an earlier keep: the service's watchdog checks the location keeping at once
        PrefsUtil.putString(app, "token", "tok-1");
        DeviceEvents.run(host, "gps 30.5 114.3");
        // A 2-second request is registered as 5000 ms, while 20 gives 20000 ms, so short intervals
        // are raised.
        host.call("startKeepLocForWeb(2)");
        host.answerPermissions(true);
        assertEquals(5000, gpsInterval());
        DeviceEvents.run(host, "gps 30.6 114.4");
        assertTrue(logged("page> onKeepLocationGet(\"30.6\",\"114.4\")"));

        // A new interval replaces the running request: the latest registered GPS request carries
        // 20000.
        host.call("startKeepLocForWeb(20)");
        assertEquals(20000, gpsInterval());
        // Stopping clears BackServer.instance and removes the GPS request, so gpsInterval falls
        // back to -1.
        host.call("stopKeepLocForWeb()");
        assertEquals(null, BackServer.instance);
        assertEquals(-1, gpsInterval());
    }
}

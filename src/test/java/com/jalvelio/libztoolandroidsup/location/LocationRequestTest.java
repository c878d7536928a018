/*
 * Walks one LocationTracker through four network-provider LocationRequests and checks that each
 * reports at most one result. That result is a refusal without permission, a cached fix young
 * enough, the first live fix, or a timeout. Results are stored as "success:message:latitude"
 * strings in call order.
 */
package com.jalvelio.libztoolandroidsup.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationRequestTest {
    private final List<Object> results = new ArrayList<>();

    /**
     * Each request reuses the tracker's context, diffTime and LocationManager; idling afterwards
     * runs whatever start posted.
     */
    private void request(LocationTracker tracker, int seconds) {
        new LocationRequest(LocationRequest.Mode.NETWORK, tracker.context,
                (isSuc, msg, loc) -> results.add(isSuc + ":" + msg + ":" + (loc == null ? null : loc.getLatitude())),
                tracker.diffTime, tracker.locationManager).start(seconds);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Location fix(double lat, long ageMillis) {
        Location loc = new Location(LocationManager.NETWORK_PROVIDER);
        loc.setLatitude(lat);
        loc.setTime(System.currentTimeMillis() - ageMillis);
        return loc;
    }

    @Test
    public void reportsOneResultFromCacheProviderTimeoutOrRefusal() {
        Application app = RuntimeEnvironment.getApplication();
        LocationTracker tracker = new LocationTracker(app);
        // Cached fixes younger than 5000 ms count as fresh.
        tracker.diffTime = 5000;
        request(tracker, 3);
        assertEquals("false:has not permission!:null", results.get(0));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(tracker.locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A fix 1000 ms old is within diffTime, so it is answered from cache at once.
        shadowOf(tracker.locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(1, 1000));
        request(tracker, 3);
        assertEquals("true:cached:1.0", results.get(1));

        // A fix 60 s old is too old, so the request waits for a live update and reports nothing
        // yet.
        shadowOf(tracker.locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(2, 60_000));
        request(tracker, 3);
        assertEquals(2, results.size());
        shadowOf(tracker.locationManager).simulateLocation(fix(3, 0));
        // The second live fix must not add a result; only latitude 3.0 is reported.
        shadowOf(tracker.locationManager).simulateLocation(fix(4, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("true:located:3.0", results.get(2));

        shadowOf(tracker.locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(5, 60_000));
        request(tracker, 3);
        // With a 3 s limit nothing is reported after 2 s, and the timeout has arrived by 4 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, results.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("false:timeout:null", results.get(3));
        // The timed-out request adds exactly one result.
        assertEquals(4, results.size());
    }
}

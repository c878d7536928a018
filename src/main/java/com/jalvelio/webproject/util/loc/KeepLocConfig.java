/*
 * A ServiceModule that BaseServer starts and stops. start builds a LocationTracker2 on the service
 * with interval as the minimum time and no minimum distance, then posts each fix on the topic bus.
 * stop ends the tracker and drops it.
 */
package com.jalvelio.webproject.util.loc;

import android.location.Location;

import com.jalvelio.libztoolandroidsup.location.LocationTracker2;
import com.jalvelio.webproject.service.base.BaseServer;
import com.jalvelio.webproject.service.base.ServiceModule;
import com.jalvelio.webproject.util.EventBus;
import com.evdetra.core.AppLog;

/**
 * 后台持续定位模块：每 interval 秒定位一次，结果以 onKeepLocationGet 发到 EventBus
 */
public final class KeepLocConfig extends ServiceModule {
    /**
     * Two names for one object; since module equality is by class, any KeepLocConfig counts as
     * this module in BaseServer.
     */
    public static KeepLocConfig config = new KeepLocConfig();
    public static KeepLocConfig defaultConfig = config;

    /**
     * 定位间隔（秒）
     */
    public int interval = 60;

    /**
     * transient, so a copy sent in an Intent arrives with no tracker and only its interval.
     */
    private transient LocationTracker2 tracker;

    @Override
    public void start(BaseServer server) {
        tracker = new LocationTracker2(server);
        // For example, interval 60 gives a minTime of 60000 ms; the long multiply keeps large
        // intervals from overflowing int.
        LocationTracker2.RunArgs args = tracker.createRunArgs().setMinTime(interval * 1000L).zeroDistance();
        args.listener = new LocationTracker2.Listener() {
            @Override
            public void onLocation(Location location) {
                EventBus.instance.post("onKeepLocationGet", location, false);
            }

            @Override
            public void onMessage(String msg) {
                AppLog.log("keepLoc.module:" + msg);
            }
        };
        tracker.start(args);
    }

    @Override
    public void stop() {
        // Calling stop before start, or twice, does nothing.
        if (tracker != null) tracker.stop();
        tracker = null;
    }
}

/*
 * Drives Android's LocationManager from a RunArgs holding one or more Tactic entries, each with a
 * minimum time, a minimum distance, a provider bit mask and its own LocationListener. start()
 * checks the manager and permissions, then registers each tactic's listener with every provider
 * that is both enabled and allowed by the mask. stop() removes those listeners and clears the
 * args. Fixes reach the tactic listener and are forwarded to the tracker's current Listener field,
 * which stop() nulls so that later callbacks are dropped. Running or stopped is tracked in an
 * UpdateState, and debug text goes to the static logger only while debug is true.
 */
package com.jalvelio.libztoolandroidsup.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.evdetra.ztool.message.MessageCenter;
import com.evdetra.ztool.util.update.UpdateState;

import java.util.ArrayList;

/*
 * Wraps LocationManager to make it easier to use
 * Use RunArgs to change behaviors of runner
 * ****Here lists some useful method****
 * For more please read the code
 * Runner args
 * -createRunArgs(): create an RunArgs
 * -RunArgs.listener: receives the locations and messages
 * -RunArgs.gpsOnly(): only use gps
 * -RunArgs.setMinTime(): set the min time require
 * Function of runner
 * -start(): start the runner with the given RunArgs
 * -stop(): stop the runner
 * -isRunning(): if the runner running
 */
@SuppressWarnings("unused")
public final class LocationTracker2 {
    /*
     * param
     */
    public static boolean debug;

    /*
     * attr
     */
    private UpdateState state = new UpdateState("stop", "running");
    private Context context;
    /**
     * Null when the system service lookup fails. start() and stop() both return early on it.
     */
    private LocationManager locationManager;
    /**
     * Set from RunArgs.listener in start() and cleared in stop(). Every tactic listener reads this
     * field at callback time rather than capturing it.
     */
    private Listener listener;
    /**
     * Kept so that stop() can unregister exactly the listeners that start() registered.
     */
    private RunArgs runArgs;
    /**
     * Shared by all trackers. debugLog sends to it only when debug is true.
     */
    public static MessageCenter logger = new MessageCenter();

    /**
     * Static entry point for the tactic listeners. It is gated by the debug switch like every
     * other message.
     */
    public static void log(String m) {
        debugLog(m);
    }

    /*
     * constructor
     */
    public LocationTracker2(@NonNull Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        state.setCurrentState("stop");
    }

    /**
     * True only if every bit of flag is set in aim. For example, aim 7 and flag 2 gives 7 & 2 = 2,
     * so true; aim 1 and flag 2 gives 0, so false.
     */
    private static boolean hasFlag(int aim, int flag) {
        return (aim & flag) == flag;
    }

    private static void debugLog(String log) {
        if (!debug) return;
        logger.sendTag(log);
    }

    /*
     * Function
     */
    public final void stop() {
        // start() returns before registering anything when the manager is null, so there is
        // nothing to undo, and the state is left as it is.
        if (locationManager == null) return;
        // Cleared first so that callbacks arriving while the listeners are being removed find no
        // target and are dropped.
        listener = null;
        try {
            if (runArgs != null) {
                for (Tactic t : runArgs.tactics) {
                    locationManager.removeUpdates(t.listener);
                }
            }
            // Cleared only after every removeUpdates call returns. An exception jumps to the catch
            // with runArgs unchanged.
            runArgs = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after the catch too, so the tracker reports stopped once this method finishes.
        state.setCurrentState("stop");
    }

    /**
     * The lint warning is suppressed because permissions are checked at runtime in the body. The
     * method is synchronized so that two concurrent starts cannot interleave their registrations.
     */
    @SuppressLint("MissingPermission")
    public synchronized final void start(@NonNull RunArgs args) {
        // Restarting replaces the old registrations: stop() removes the previous args' listeners
        // before the new ones are added.
        if (state.isCurrentState("running")) stop();
        // Failures are reported through the new args' listener, because the tracker's own listener
        // field is not set yet.
        if (locationManager == null) {
            if (args.listener != null) args.listener.onMessage("manager is null!");
            return;
        }
        // Proceeds if either fine or coarse location is granted. With coarse only, the gps and
        // passive providers are masked off below.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            if (args.listener != null) args.listener.onMessage("has not permission!");
            return;
        }
        // Stored before any provider is requested, so stop() can later iterate these tactics even
        // if none registered.
        runArgs = args;
        listener = runArgs.listener;

        // Provider availability is read once per start(); a provider turned on later is not picked
        // up until start() is called again.
        // The gps and passive providers need fine location permission.
        boolean hasFine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
        boolean isGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && hasFine;
        boolean isNet = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isPas = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER) && hasFine;
        debugLog("loc.isGps:" + isGps + ",isNet:" + isNet + ",isPas:" + isPas + ",args:" + args);

        // The three booleans are narrowed in place with &=, so each tactic is tested against what
        // earlier tactics left. With one tactic whose flags are 1, only gps can stay true.
        for (Tactic t : args.tactics) {
            // Mask bits: 1 is gps, 2 is network, 4 is passive.
            isGps &= hasFlag(t.flags, 1);
            isNet &= hasFlag(t.flags, 2);
            isPas &= hasFlag(t.flags, 4);
            // A tactic that leaves no provider is skipped with a message and does not set the
            // running state.
            if (!(isGps || isNet || isPas)) {
                if (listener != null) listener.onMessage("has not alive provider");
                continue;
            }
            if (isGps) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, t.minTime,
                        t.minDistance, t.listener);
                debugLog("start.gps.");
            }
            if (isNet) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, t.minTime,
                        t.minDistance, t.listener);
                debugLog("start.net.");
            }
            if (isPas) {
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, t.minTime,
                        t.minDistance, t.listener);
                debugLog("start.pas.");
            }
            // Set inside the loop, so the state becomes running only if at least one tactic had a
            // provider. If every tactic was skipped, it stays stop.
            state.setCurrentState("running");
        }
    }

    public final boolean isRunning() {
        return state.isCurrentState("running");
    }

    public final boolean isActive() {
        return isRunning();
    }

    /**
     * RunArgs is an inner class, so it must be created through a tracker instance, which this
     * helper does.
     */
    public final RunArgs createRunArgs() {
        return new RunArgs();
    }

    /**
     * Holds the tactics list and the receiver. The builder methods below change only the first
     * tactic, the default one added by the constructor.
     */
    public final class RunArgs {
        /**
         * Package-private so that start() and stop() can iterate it. It starts with one tactic.
         */
        ArrayList<Tactic> tactics = new ArrayList<>();
        public Listener listener;

        public RunArgs() {
            tactics.add(new Tactic("default"));
        }

        /**
         * A minDistance of 0 lets updates arrive on time alone, instead of after the default 2000
         * m.
         */
        public final RunArgs zeroDistance() {
            if (tactics.get(0) != null) tactics.get(0).minDistance = 0;
            return this;
        }

        /**
         * Sets the first tactic's minimum interval in milliseconds, which is passed straight to
         * requestLocationUpdates. The default is 60000.
         */
        public final RunArgs setMinTime(long v) {
            if (tactics.get(0) != null) tactics.get(0).minTime = v;
            return this;
        }

        public final RunArgs gpsOnly() {
            // A mask of 1 keeps only the gps bit, so start() drops network and passive for this
            // tactic. Without fine location permission, no provider is left.
            if (tactics.get(0) != null) tactics.get(0).flags = 1;
            return this;
        }

        @Override
        public final String toString() {
            return "RunArgs{" +
                    "onChange=" + listener +
                    ", tactics=" + tactics +
                    '}';
        }
    }

    /**
     * One registration recipe: interval, distance, provider mask, and the listener handed to
     * LocationManager for each selected provider.
     */
    public final class Tactic {
        long minTime;
        float minDistance;
        int flags;
        ProviderListener listener;
        private String name;

        public Tactic(String name) {
            this.name = name;
            // Defaults are 60000 ms, 2000 m, and mask 1|2|4 = 7, so all three providers are
            // allowed.
            this.minTime = 60000;
            this.minDistance = 2000;
            this.flags = 0 | 1 | 2 | 4;
            // One anonymous listener is created per tactic and may be registered with several
            // providers. On each fix it reads the outer tracker's listener field, so it follows
            // whatever start() or stop() last set.
            this.listener = new ProviderListener(name) {

                @Override
                public void onLocationChanged(Location loc) {
                    LocationTracker2.log("keepLoc:" + loc);
                    if (LocationTracker2.this.listener != null)
                        LocationTracker2.this.listener.onLocation(loc);
                }

                @Override
                public void onProviderDisabled(String name) {
                    LocationTracker2.log("keepLoc.provider.off:" + name);
                    if (LocationTracker2.this.listener != null) ;
                }

                @Override
                public void onProviderEnabled(String name) {
                    LocationTracker2.log("keepLoc.provider.on:" + name);
                    if (LocationTracker2.this.listener != null) ;
                }

                @Override
                public void onStatusChanged(String name, int status, Bundle extras) {
                    LocationTracker2.log("keepLoc:" + name + "," + status);
                    if (LocationTracker2.this.listener != null) ;
                }
            };
        }

        /**
         * Compares name, minTime, minDistance and flags. The listener is left out, so two tactics
         * with the same settings are equal even though each holds a different listener object.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Tactic tactic = (Tactic) o;

            if (minTime != tactic.minTime) return false;
            // Float.compare treats NaN as equal to itself and tells 0.0f apart from -0.0f.
            if (Float.compare(tactic.minDistance, minDistance) != 0) return false;
            if (flags != tactic.flags) return false;
            return name != null ? name.equals(tactic.name) : tactic.name == null;

        }

        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (int) (minTime ^ (minTime >>> 32));
            // Both 0.0f and -0.0f compare equal to +0.0f with != and hash to 0. This stays
            // consistent with equals even though Float.compare separates them.
            result = 31 * result + (minDistance != +0.0f ? Float.floatToIntBits(minDistance) : 0);
            result = 31 * result + flags;
            return result;
        }
    }

    /**
     * Stores a label string. Tactic passes its own name here.
     */
    abstract static class ProviderListener implements LocationListener {
        String provider;

        public ProviderListener(String provider) {
            this.provider = provider;
        }
    }

    /**
     * Receives location fixes and plain status strings, such as the reasons a start() gave up.
     */
    public interface Listener {
        void onMessage(String msg);

        void onLocation(Location loc);
    }
}

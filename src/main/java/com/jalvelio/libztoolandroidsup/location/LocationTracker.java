/*
 * A plain holder: the constructor looks up the location service once, and every field stays public
 * and mutable.
 */
package com.jalvelio.libztoolandroidsup.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * The context, location service and fix age limit that a screen hands to its LocationRequests.
 */
public final class LocationTracker {
    /**
     * Static: when set, every LocationRequest.start passes its provider name to
     * LocationTracker2.log.
     */
    public static boolean debug;

    public Context context;
    public LocationManager locationManager;
    /**
     * A cached fix younger than this many milliseconds is reported without asking the provider.
     */
    public long diffTime = 60_000;

    public LocationTracker(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}

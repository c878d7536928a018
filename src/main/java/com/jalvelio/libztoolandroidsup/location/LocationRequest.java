/*
 * Every outcome goes through finish, which posts to a main-thread handler and lets only the first
 * through: the done flag drops later calls, and the first one stops updates and the pending
 * timeout. An instance therefore reports once; MainActivity builds a new one for each request.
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
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * One location fix from one provider, reported once to the callback on the main thread.
 */
public final class LocationRequest {

    public enum Mode {
        GPS(LocationManager.GPS_PROVIDER),
        NETWORK(LocationManager.NETWORK_PROVIDER),
        PASSIVE(LocationManager.PASSIVE_PROVIDER);

        final String provider;

        Mode(String provider) {
            this.provider = provider;
        }
    }

    private final Mode mode;
    private final Context context;
    private final LocationCallback callback;
    /**
     * Maximum age in milliseconds for a last known location, compared with wall-clock time.
     */
    private final long diffTime;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Touched only inside handler runnables, so only on the main thread.
     */
    private boolean done;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            finish(true, "located", location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            // A provider turned off mid-request ends it as a failure.
            finish(false, "provider off:" + provider, null);
        }
    };

    public LocationRequest(Mode mode, Context context, LocationCallback callback, long diffTime,
                           LocationManager locationManager) {
        this.mode = mode;
        this.context = context;
        this.callback = callback;
        this.diffTime = diffTime;
        this.locationManager = locationManager;
    }

    /**
     * Reports a cached fix younger than diffTime at once; otherwise asks the provider and gives
     * up after timeoutSeconds.
     */
    @SuppressLint("MissingPermission")
    public void start(int timeoutSeconds) {
        // Either permission is enough; it fails only when both are missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            finish(false, "has not permission!", null);
            return;
        }
        if (locationManager == null || !locationManager.isProviderEnabled(mode.provider)) {
            finish(false, "provider off:" + mode.provider, null);
            return;
        }
        Location last = locationManager.getLastKnownLocation(mode.provider);
        // With diffTime 60000, a 30-second-old location is reported as cached; a 90-second-old one
        // leads to a fresh request.
        if (last != null && System.currentTimeMillis() - last.getTime() < diffTime) {
            finish(true, "cached", last);
            return;
        }
        if (LocationTracker.debug) {
            LocationTracker2.log("request." + mode.provider);
        }
        // Zero interval and distance: updates arrive as soon as the provider has them, delivered
        // on the main looper.
        locationManager.requestLocationUpdates(mode.provider, 0, 0, listener, Looper.getMainLooper());
        // Long arithmetic: 10 seconds gives 10000 ms; a timeout of 0 ends the request almost at
        // once.
        handler.postDelayed(() -> finish(false, "timeout", null), timeoutSeconds * 1000L);
    }

    private void finish(final boolean isSuc, final String msg, final Location loc) {
        // Posting even immediate outcomes means the callback always runs after start has returned.
        handler.post(() -> {
            if (done) {
                return;
            }
            done = true;
            // Also cancels the timeout, so a success is never followed by a timeout report.
            handler.removeCallbacksAndMessages(null);
            if (locationManager != null) {
                locationManager.removeUpdates(listener);
            }
            callback.onResult(isSuc, msg, loc);
        });
    }
}

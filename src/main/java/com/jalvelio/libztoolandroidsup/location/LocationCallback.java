/*
 * Called once per request: success brings a Location, failure a null one.
 */
package com.jalvelio.libztoolandroidsup.location;

import android.location.Location;

/**
 * Receives the one result of a LocationRequest: the fix, or false with the reason.
 */
public interface LocationCallback {
    void onResult(boolean isSuc, String msg, Location loc);
}

/*
 * A single check of the GPS and network providers; a missing LocationManager counts as off.
 */
package com.jalvelio.webproject.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * Whether the device's location service is on (GPS or network).
 */
public final class LocationServiceChecker {
    public static boolean isEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Other providers are not considered, so a device with only those enabled reports false.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}

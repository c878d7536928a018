/*
 * Builds a PermissionRequester for the activity and gives it request code 202; timeout stays 0
 * until set.
 */
package com.jalvelio.libztoolandroidsup.location;

import android.app.Activity;

import com.jalvelio.libztoolandroidsup.permission.PermissionRequester;

/**
 * The location permission requester and timeout of a screen. Its requester uses its own request
 * code, so results the screen forwards for its other requester pass it by.
 */
public final class LocationHelper {
    /**
     * Milliseconds: MainActivity sets 10000 and passes timeout / 1000 seconds on.
     */
    public int timeout;
    public final PermissionRequester permissionRequester;

    public LocationHelper(Activity activity) {
        permissionRequester = new PermissionRequester(activity);
        permissionRequester.requestCode = 202;
    }
}

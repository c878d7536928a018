/*
 * Wraps another PermissionCallback and runs its own steps first. The MainActivity is used only as
 * the context for prefs.
 */
package com.jalvelio.webproject.util;

import com.jalvelio.libztoolandroidsup.permission.PermissionCallback;
import com.jalvelio.libztoolandroidsup.permission.PermissionResult;
import com.jalvelio.webproject.MainActivity;
import com.jalvelio.webproject.util.helper.PermissionHints;
import com.evdetra.core.prefs.PrefsUtil;

/**
 * Ends a permission request that showed its hint: hides the hint, and on a denial notes the time so the app
 * waits before asking again; then hands the result on.
 */
public final class AgreementPermissionHandler implements PermissionCallback {
    private final MainActivity activity;
    private final PermissionCallback callback;

    public AgreementPermissionHandler(MainActivity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onPermissionsRequestDone(PermissionResult result) {
        // The hint is hidden on every result, granted or not.
        PermissionHints.hidePermissionHint();
        if (!result.allGranted()) {
            // A single denied permission is enough, and the stored value is wall-clock millis
            // under "lastNotPassTime".
            PrefsUtil.putLong(activity, "lastNotPassTime", System.currentTimeMillis());
        }
        // The wrapped callback runs last, after the hint is gone and the time is saved.
        callback.onPermissionsRequestDone(result);
    }
}

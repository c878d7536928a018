/*
 * Receives the PermissionResult once a PermissionRequester finishes a request.
 */
package com.jalvelio.libztoolandroidsup.permission;

public interface PermissionCallback {
    void onPermissionsRequestDone(PermissionResult result);
}

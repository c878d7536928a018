/*
 * Callbacks for one update check: the result with the store's app data, progress values and state
 * changes.
 */
package com.garvanex.update;

/**
 * Receives the app store's answers for one UpdateHelper call.
 */
public interface UpdateListener {
    void onCheckUpdateResult(int state, AppJson appJson);

    void onProgress(int progress);

    void onStateChanged(int state);
}

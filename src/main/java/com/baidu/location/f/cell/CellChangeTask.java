/*
 * Runs a cell-info refresh on the manager reached through a change listener, logging receipt when
 * debug logging is on; any exception is swallowed and printed only in debug mode.
 */
package com.baidu.location.f.cell;

import com.baidu.location.core.LogManager;
import com.baidu.location.core.config.LocationFlags;

class CellChangeTask implements Runnable {
    final CellInfoManager.CellChangeListener listener;

    CellChangeTask(CellInfoManager.CellChangeListener cellChangeListener) {
        this.listener = cellChangeListener;
    }

    @Override
    public void run() {
        try {
            if (LocationFlags.debug && LocationFlags.logEnabled) {
                LogManager.getInstance().log("cell received cellinfo change");
            }
            // The listener only supplies the route to its manager, which does the refresh.
            this.listener.manager.refreshCellInfo();
        } catch (Exception e) {
            if (LocationFlags.debug) {
                e.printStackTrace();
            }
        }
    }
}

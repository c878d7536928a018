/*
 * Refreshes the manager's cell info, then wakes every thread blocked on its cellInfoLock so they
 * can read the updated data; failures are logged only under debug logging.
 */
package com.baidu.location.f.cell;

import com.baidu.location.core.LogManager;
import com.baidu.location.core.config.LocationFlags;

class CellInfoUpdateTask implements Runnable {
    final CellInfoManager handler;


    CellInfoUpdateTask(CellInfoManager manager) {
        this.handler = manager;
    }

    @Override
    public void run() {
        try {
            this.handler.refreshCellInfo();
            // notifyAll needs this monitor held, and it runs only after refreshCellInfo returns,
            // so woken waiters see the finished refresh.
            synchronized (this.handler.cellInfoLock) {
                // wake up threads waiting for the cell info refresh
                this.handler.cellInfoLock.notifyAll();
                if (LocationFlags.debug && LocationFlags.logEnabled) {
                    LogManager.getInstance().log("update mCellInfo completed");
                }
            }
        } catch (Exception e) {
            if (LocationFlags.debug && LocationFlags.logEnabled) {
                LogManager.getInstance().log("handleCellInfo error = " + e);
            }
        }
    }
}

// Stand-in for the Baidu location SDK's internal cell info manager (not served by any registry): keeps the platform's cell list.
package com.baidu.location.f.cell;

import android.annotation.SuppressLint;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

final class CellInfoManager {
    final Object cellInfoLock = new Object();
    private final TelephonyManager telephonyManager;
    List<CellInfo> cellInfo;

    CellInfoManager(TelephonyManager telephonyManager) {
        this.telephonyManager = telephonyManager;
    }

    @SuppressLint("MissingPermission")
    void refreshCellInfo() {
        cellInfo = telephonyManager.getAllCellInfo();
    }

    static final class CellChangeListener {
        final CellInfoManager manager;

        CellChangeListener(CellInfoManager manager) {
            this.manager = manager;
        }
    }
}

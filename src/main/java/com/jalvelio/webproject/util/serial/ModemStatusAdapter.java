/*
 * Modem-status callback that SoilChecker.connect registers on the opened USB serial device. All
 * four handlers are empty, so frame, overrun and parity errors and modem line changes are ignored.
 */
package com.jalvelio.webproject.util.serial;

import cn.zenmerel.uartlib.callback.IModemStatus;

final class ModemStatusAdapter implements IModemStatus {
    final SoilChecker checker;

    ModemStatusAdapter(SoilChecker checker) {
        this.checker = checker;
    }

    @Override
    public final void onFrameError(int serialNumber) {
    }

    @Override
    public final void onOverrunError(int serialNumber) {
    }

    @Override
    public final void onParityError(int serialNumber) {
    }

    @Override
    public final void onStatusChanged(int serialNumber, boolean dcd, boolean dsr, boolean cts, boolean ring) {
    }
}

/*
 * Parses reply frames from the soil sensor registered by SoilChecker.connect. Each read is logged
 * as a hex dump. Frames of at least 19 bytes are decoded into a SoilTestResult, which is then
 * posted as "onGetSoilTestResult" on the EventBus through a TaskDispatcher SyncTask.
 */
package com.jalvelio.webproject.util.serial;

import cn.zenmerel.uartlib.callback.IDataCallback;

import com.jalvelio.webproject.model.SoilTestResult;
import com.jalvelio.webproject.util.EventBus;
import com.evdetra.task.SyncTask;
import com.evdetra.task.TaskDispatcher;
import com.evdetra.ztool.codec.Hex;

import java.util.HashMap;

final class SoilDataCallback implements IDataCallback {
    final SoilChecker checker;

    SoilDataCallback(SoilChecker checker) {
        this.checker = checker;
    }

    @Override
    public final void onData(int serialNumber, byte[] data, int length) {
        StringBuilder sb = new StringBuilder();
        // Dumps the bytes read and pads single-digit hex to two characters for the log.
        for (int index = 0; index < length; index++) {
            String hex = Hex.toHex(data[index]);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);
        }
        String dump = sb.toString();
        checker.log("onRead:" + dump);
        SoilTestResult result = null;
        // Readings are two-byte values starting at offset 3
        if (data != null && length >= 19) {
            result = new SoilTestResult();
            // Temperature is signed: shortValue maps 0xFF9C (65436) to -100, which scale 1 turns
            // into -10.0, while 0x00FA gives 25.0.
            result.temperature = SoilChecker.scaleValue(Integer.valueOf(Hex.toHex(data[3]) + Hex.toHex(data[4]), 16).shortValue(), 1);
            result.humidity = SoilChecker.scaleValue(SoilChecker.combineBytes(data[5], data[6]), 1);
            result.ec = SoilChecker.combineBytes(data[7], data[8]);
            result.salt = SoilChecker.combineBytes(data[9], data[10]);
            result.n = SoilChecker.combineBytes(data[11], data[12]);
            result.p = SoilChecker.combineBytes(data[13], data[14]);
            result.k = SoilChecker.combineBytes(data[15], data[16]);
            // pH uses scale 2, so a raw 712 becomes 7.12.
            result.ph = SoilChecker.scaleValue(SoilChecker.combineBytes(data[17], data[18]), 2);
        }
        checker.log("result:" + result);
        if (result != null) {
            // The copy is effectively final, so the anonymous SyncTask can capture it.
            SoilTestResult snapshot = result;
            TaskDispatcher.instance.runChain(new SyncTask() {
                @Override
                public final void process(HashMap<String, Object> args) {
                    EventBus.instance.post("onGetSoilTestResult", snapshot, false);
                }
            });
        }
    }
}

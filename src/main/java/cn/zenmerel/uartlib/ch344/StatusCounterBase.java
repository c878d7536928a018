/*
 * Keeps per-port counts of overrun, parity and frame errors for chip subclasses, in a map from
 * port index to an ErrorCounts record. initCounters must create a record for each port first.
 * Increments for a port without a record are ignored, and the getters return -3 for it.
 */
package cn.zenmerel.uartlib.ch344;

import java.util.HashMap;

public abstract class StatusCounterBase {
    /**
     * Mutable counter record, updated in place through the reference held in the map.
     */
    public static class ErrorCounts {
        protected int overrunCount = 0;

        protected int parityCount = 0;

        protected int frameCount = 0;

        public ErrorCounts(int OverCounts, int ParityCounts, int FrameCounts) {
            this.overrunCount = OverCounts;
            this.parityCount = ParityCounts;
            this.frameCount = FrameCounts;
        }
    }

    // 定义一个MAP，结构为port=>ErrorCounts
    protected HashMap<Integer, ErrorCounts> counters = new HashMap<>();

    protected void incrementFrameError(int port) {
        if (counters.containsKey(port)) {
            ErrorCounts counts = counters.get(port);
            if (counts != null) {
                counts.frameCount++;
                counters.put(port, counts);
            }
        }
    }

    protected void incrementOverrunError(int port) {
        if (counters.containsKey(port)) {
            ErrorCounts counts = counters.get(port);
            if (counts != null) {
                counts.overrunCount++;
                counters.put(port, counts);
            }
        }
    }

    protected void incrementParityError(int port) {
        if (counters.containsKey(port)) {
            ErrorCounts counts = counters.get(port);
            if (counts != null) {
                counts.parityCount++;
                counters.put(port, counts);
            }
        }
    }

    /**
     * Replaces any records for ports 0 to portCount - 1 with zeroed ones; a zero or negative count
     * does nothing, and records for higher ports from an earlier call stay.
     */
    protected void initCounters(int portCount) {
        if (portCount <= 0) {
            return;
        }
        for (int i = 0; i < portCount; i++) {
            ErrorCounts temp = new ErrorCounts(0, 0, 0);
            counters.put(i, temp);
        }
    }

    /**
     * -3 tells an unknown port apart from a real count of zero; the other two getters use the same
     * rule.
     */
    protected int getFrameErrors(int port) {
        if (counters.containsKey(port)) {
            ErrorCounts temp = counters.get(port);
            if (temp != null) {
                return temp.frameCount;
            }
        }
        return -3;
    }

    protected int getOverrunErrors(int port) {
        if (counters.containsKey(port)) {
            ErrorCounts temp = counters.get(port);
            if (temp != null) {
                return temp.overrunCount;
            }
        }
        return -3;
    }

    protected int getParityErrors(int port) {
        if (counters.containsKey(port)) {
            ErrorCounts temp = counters.get(port);
            if (temp != null) {
                return temp.parityCount;
            }
        }
        return -3;
    }
}

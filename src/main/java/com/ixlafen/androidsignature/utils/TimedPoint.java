/*
 * An immutable point with its event time; velocityFrom divides distanceTo by the elapsed time.
 */
package com.ixlafen.androidsignature.utils;

/**
 * A point of a stroke and the time, in milliseconds, at which the pen was there.
 */
public class TimedPoint {
    public final float x;
    public final float y;
    public final long timestamp;

    public TimedPoint(float x, float y, long timestamp) {
        this.x = x;
        this.y = y;
        this.timestamp = timestamp;
    }

    public float distanceTo(TimedPoint start) {
        return (float) Math.hypot(x - start.x, y - start.y);
    }

    /**
     * Pixels a millisecond from the start point to this one.
     */
    public float velocityFrom(TimedPoint start) {
        // Clamped to 1 ms so equal or reversed timestamps never divide by zero or go negative: 10
        // px in 0 ms reads as 10 px/ms.
        long elapsed = Math.max(1, timestamp - start.timestamp);
        return distanceTo(start) / elapsed;
    }
}

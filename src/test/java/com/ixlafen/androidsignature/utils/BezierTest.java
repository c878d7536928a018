/*
 * Checks Bezier.length on a straight cubic whose control points sit at thirds of the chord.
 */
package com.ixlafen.androidsignature.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BezierTest {

    private static Bezier line(float x, float y) {
        return new Bezier(new TimedPoint(0, 0, 0), new TimedPoint(x / 3, y / 3, 0),
                new TimedPoint(2 * x / 3, 2 * y / 3, 0), new TimedPoint(x, y, 0));
    }

    @Test
    public void lengthOfAStraightCurveIsItsChordWithoutRounding() {
        // A 7.5 by 10 chord is a 3-4-5 triangle scaled by 2.5, so the length must be 12.5 within
        // 1e-4.
        assertEquals(12.5f, line(7.5f, 10).length(), 1e-4f);
    }
}

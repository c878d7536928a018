/*
 * Holds a cubic Bezier segment of four timed points and estimates its length.
 */
package com.ixlafen.androidsignature.utils;

public class Bezier {

    public TimedPoint startPoint;
    public TimedPoint control1, control2;
    public TimedPoint endPoint;

    public Bezier(TimedPoint t_start, TimedPoint c1, TimedPoint c2, TimedPoint end) {
        startPoint = t_start;
        control1 = c1;
        control2 = c2;
        endPoint = end;

    }

    /**
     * Samples t = 0, 0.1, …, 1.0 and sums the ten chords between consecutive points; a polyline
     * inscribed in the curve never exceeds the true length.
     */
    public float length() {
        int steps = 10;
        double length = 0, cx, cy, px = 0, py = 0, xdiff, ydiff;
        for (int i = 0; i <= steps; i++) {
            float t = i / (float) steps;
            cx = this.point(t, this.startPoint.x, this.control1.x, this.control2.x, this.endPoint.x);
            cy = this.point(t, this.startPoint.y, this.control1.y, this.control2.y, this.endPoint.y);
            // The first sample only seeds px and py.
            if (i > 0) {
                xdiff = cx - px;
                ydiff = cy - py;
                length += Math.sqrt(xdiff * xdiff + ydiff * ydiff);
            }
            px = cx;
            py = cy;
        }
        return (float) length;
    }

    /**
     * Cubic Bernstein form for one coordinate; t=0.5 gives (start+3c1+3c2+end)/8.
     */
    public double point(float t, float start, float c1, float c2, float end) {
        return start * (1.0 - t) * (1.0 - t) * (1.0 - t)
                + 3.0 * c1 * (1.0 - t) * (1.0 - t) * t
                + 3.0 * c2 * (1.0 - t) * t * t
                + end * t * t * t;
    }

}

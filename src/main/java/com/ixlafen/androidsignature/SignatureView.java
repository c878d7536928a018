/*
 * Touch events feed a sliding window of four TimedPoints; each point beyond the third draws one
 * segment into an offscreen bitmap, and onDraw only copies that bitmap. Width is carried between
 * segments in lastWidth and lastVelocity, which ACTION_DOWN resets, so every stroke starts at the
 * middle width. The bitmap is made lazily at the view's size on the first segment, carried across
 * size changes and dropped by clear; empty turns false once anything is drawn.
 */
package com.ixlafen.androidsignature;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlafen.androidsignature.utils.Bezier;
import com.ixlafen.androidsignature.utils.TimedPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A signature pad: the finger's strokes are drawn as Bezier curves, thinner where the pen moves
 * fast. Its attributes (styleable SignatureView) set the pen colour, the stroke widths and how much
 * each new speed counts against the previous one.
 */
public class SignatureView extends View {
    /**
     * Holds two or three points between events; addPoint trims it back to three after each drawn
     * segment.
     */
    private final List<TimedPoint> points = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float minWidth;
    private final float maxWidth;
    private final float velocityFilterWeight;
    private float lastVelocity;
    /**
     * Width at the end of the last segment, used as the start of the next one so widths join
     * without a step.
     */
    private float lastWidth;
    private Bitmap signatureBitmap;
    private Canvas signatureCanvas;
    private boolean empty = true;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SignatureView);
        try {
            maxWidth = a.getDimension(R.styleable.SignatureView_maxWidth, 7 * density);
            minWidth = a.getDimension(R.styleable.SignatureView_minWidth, 3 * density);
            paint.setColor(a.getColor(R.styleable.SignatureView_penColor, Color.BLACK));
            velocityFilterWeight = a.getFloat(R.styleable.SignatureView_velocityFilterWeight, 0.9f);
        } finally {
            a.recycle();
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TimedPoint point = new TimedPoint(event.getX(), event.getY(), event.getEventTime());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops parent views from intercepting the rest of the gesture, e.g. a scrolling
                // container taking over mid-stroke.
                getParent().requestDisallowInterceptTouchEvent(true);
                points.clear();
                lastVelocity = 0;
                // With 3 and 7 as the widths, the stroke starts at (3 + 7) / 2 = 5.
                lastWidth = (minWidth + maxWidth) / 2;
                // twice, so that the stroke's first segment starts at the pen
                addPoint(point);
                addPoint(point);
                break;
            case MotionEvent.ACTION_MOVE:
                addPoint(point);
                break;
            case MotionEvent.ACTION_UP:
                // twice, so that the last segment is drawn too
                addPoint(point);
                // With [a, b, c] held, the first add draws b to c and the second draws c to the
                // lift point; a bare tap thus draws a zero-length segment, which still marks the
                // pad non-empty.
                addPoint(point);
                break;
            default:
                // Other actions, such as ACTION_CANCEL, are not consumed and draw nothing.
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * Of the last four points, the segment between the middle two is drawn as a Bezier curve whose
     * control points follow the direction of the neighbours (Catmull-Rom).
     */
    private void addPoint(TimedPoint point) {
        points.add(point);
        if (points.size() < 4) {
            return;
        }
        TimedPoint p0 = points.get(0);
        TimedPoint p1 = points.get(1);
        TimedPoint p2 = points.get(2);
        TimedPoint p3 = points.get(3);
        // Example, points along x at 0, 10, 20, 30: c1.x = 10 + 20 / 6 ≈ 13.3 and c2.x = 20 − 20 /
        // 6 ≈ 16.7, so evenly spaced points give a straight, evenly paced segment.
        TimedPoint c1 = new TimedPoint(p1.x + (p2.x - p0.x) / 6, p1.y + (p2.y - p0.y) / 6, p1.timestamp);
        TimedPoint c2 = new TimedPoint(p2.x - (p3.x - p1.x) / 6, p2.y - (p3.y - p1.y) / 6, p2.timestamp);
        // Smoothing: with weight 0.9, a new speed of 2 px/ms after a previous 0 gives 1.8.
        float velocity = velocityFilterWeight * p2.velocityFrom(p1) + (1 - velocityFilterWeight) * lastVelocity;
        // Faster means thinner: with maxWidth 7 and minWidth 3, speed 0 gives 7, speed 1 gives 3.5
        // and speed 2 gives 2.33, clamped up to 3.
        float width = Math.max(maxWidth / (velocity + 1), minWidth);
        drawCurve(new Bezier(p1, c1, c2, p2), lastWidth, width);
        lastVelocity = velocity;
        lastWidth = width;
        points.remove(0);
    }

    /**
     * Dots the curve about one a pixel, the width going from the start width to the end width.
     */
    private void drawCurve(Bezier curve, float startWidth, float endWidth) {
        if (signatureBitmap == null) {
            // Before layout the view measures 0 by 0, which createBitmap rejects; 1 by 1 is used
            // instead.
            signatureBitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()),
                    Bitmap.Config.ARGB_8888);
            signatureCanvas = new Canvas(signatureBitmap);
        }
        // One step per unit of curve length, at least one: a length of 4.2 gives 5 steps and 6
        // dots at t = 0, 0.2, ..., 1.
        int steps = Math.max(1, (int) Math.ceil(curve.length()));
        for (int i = 0; i <= steps; i++) {
            float t = i / (float) steps;
            paint.setStrokeWidth(startWidth + t * (endWidth - startWidth));
            signatureCanvas.drawPoint(
                    (float) curve.point(t, curve.startPoint.x, curve.control1.x, curve.control2.x, curve.endPoint.x),
                    (float) curve.point(t, curve.startPoint.y, curve.control1.y, curve.control2.y, curve.endPoint.y),
                    paint);
        }
        empty = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without a bitmap nothing is made here; the first segment makes one at the new size. Old
        // strokes are copied at the top-left, so shrinking crops them.
        if (signatureBitmap != null && w > 0 && h > 0) {
            Bitmap old = signatureBitmap;
            signatureBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            signatureCanvas = new Canvas(signatureBitmap);
            signatureCanvas.drawBitmap(old, 0, 0, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (signatureBitmap != null) {
            canvas.drawBitmap(signatureBitmap, 0, 0, null);
        }
    }

    public boolean isEmpty() {
        return empty;
    }

    public void clear() {
        points.clear();
        // Dropping the bitmap lets the next stroke create a fresh one at the current size.
        signatureBitmap = null;
        signatureCanvas = null;
        empty = true;
        invalidate();
    }

    /**
     * The signature as drawn: the strokes on a white ground of the pad's size.
     */
    public Bitmap getSignatureBitmap() {
        Bitmap result = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        if (signatureBitmap != null) {
            canvas.drawBitmap(signatureBitmap, 0, 0, null);
        }
        return result;
    }
}

/*
 * Draws a filled core circle and, after start(), two rings that spread from it and fade, redrawing
 * itself every 40 ms for as long as it is drawn.
 */
package com.rentedex.cmp.m3_base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A round button with rings spreading out from it and fading, once started. */
public class DiffuseView extends View {
    private static final long PERIOD_MS = 2000;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint corePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startTime = -1;

    public DiffuseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColor(0xff297ffb);
        setCoreColor(0xff297ffb);
        setClickable(true);
    }

    /** The rings' colour. */
    public void setColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    /** The centre's colour. */
    public void setCoreColor(int color) {
        corePaint.setColor(color);
        invalidate();
    }

    public void start() {
        startTime = System.currentTimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Rings grow from the core's edge, at half the largest radius that fits, out to that
        // radius.
        float max = Math.min(cx, cy), core = max / 2;
        if (startTime >= 0) {
            for (int ring = 0; ring < 2; ring++) {
                // Phase runs from 0 to 1 over each period, with ring 1 half a period behind: 500
                // ms after start, ring 0 has phase 0.25 (alpha 191) and ring 1 has phase 0.75
                // (alpha 63).
                float phase = ((System.currentTimeMillis() - startTime + ring * PERIOD_MS / 2) % PERIOD_MS) / (float) PERIOD_MS;
                ringPaint.setAlpha((int) (255 * (1 - phase)));
                canvas.drawCircle(cx, cy, core + (max - core) * phase, ringPaint);
            }
            postInvalidateDelayed(40);
        }
        canvas.drawCircle(cx, cy, core, corePaint);
    }
}

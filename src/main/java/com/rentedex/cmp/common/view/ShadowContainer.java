/*
 * A FrameLayout that paints a filled rounded rectangle, inset by the shadow padding, and lets the
 * paint cast a shadow around it. The setters only store values. draw() hands padding, offset and
 * shadow colour to the paint and asks for a redraw, so it must follow them.
 */
package com.rentedex.cmp.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A container drawing a card behind its content: a rounded rectangle of a colour, with a shadow
 * of a colour, offset and spread. The setters chain; draw() shows the changes.
 */
public class ShadowContainer extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int shadowColor = Color.TRANSPARENT;
    private int dx;
    private int dy;
    private int shadowPadding;
    private int cornerRadius;

    public ShadowContainer(Context context) {
        this(context, null);
    }

    public ShadowContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layouts skip onDraw by default; without this no card would be painted.
        setWillNotDraw(false);
        // Drawn in software so the paint's shadow layer takes effect on the rounded rectangle.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint.setColor(Color.WHITE);
    }

    public ShadowContainer setColor(int color) {
        paint.setColor(color);
        return this;
    }

    public ShadowContainer setShadowColor(String color) {
        // Color.parseColor throws IllegalArgumentException for text it cannot read.
        shadowColor = Color.parseColor(color);
        return this;
    }

    public ShadowContainer setShadowDxy(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
        return this;
    }

    public ShadowContainer setShadowPadding(int shadowPadding) {
        this.shadowPadding = shadowPadding;
        // One value serves as blur radius, card inset and content padding, which leaves room
        // around the card for the shadow.
        setPadding(shadowPadding, shadowPadding, shadowPadding, shadowPadding);
        return this;
    }

    public ShadowContainer setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public void draw() {
        paint.setShadowLayer(shadowPadding, dx, dy, shadowColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // E.g. a 200 by 100 px view with padding 10 gives a card from (10,10) to (190,90).
        RectF card = new RectF(shadowPadding, shadowPadding, getWidth() - shadowPadding, getHeight() - shadowPadding);
        canvas.drawRoundRect(card, cornerRadius, cornerRadius, paint);
        super.onDraw(canvas);
    }
}

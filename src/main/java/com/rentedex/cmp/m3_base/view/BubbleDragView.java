/*
 * Draws a red rounded badge with centered white count text and lets the user drag it by
 * translating the view with the finger. Its size comes from the text width and circleRadius: it is
 * measured in onMeasure and clamped again in onDraw. On release, the drag distance decides between
 * dismissing and springing back, and the listener hears each stage. A dismissed view stays in the
 * layout but draws nothing and ignores drags until reCreate.
 */
package com.rentedex.cmp.m3_base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * An unread-count bubble that can be dragged off: let go far enough from where it sat, it is
 * dismissed; nearer, it springs back.
 */
public class BubbleDragView extends View {
    /** Follows a drag: started, moved, sprang back, or dismissed. */
    public interface OnBubbleStateListener {
        void onDrag();

        void onMove();

        void onRestore();

        void onDismiss();
    }

    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubble = new RectF();
    private String text = "";
    private float circleRadius;
    private boolean draggable = true;
    /**
     * Once set, onDraw paints nothing and onTouchEvent stops handling drags; the view still takes
     * its layout space until reCreate clears it.
     */
    private boolean dismissed;
    /**
     * These are screen coordinates at touch-down; raw values are used because the view's own
     * coordinates shift as its translation follows the finger.
     */
    private float downRawX, downRawY;
    private OnBubbleStateListener listener;

    public BubbleDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bubblePaint.setColor(0xffff5e5e);
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        circleRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
        requestLayout();
        invalidate();
    }

    public void setBubbleColor(int color) {
        bubblePaint.setColor(color);
        invalidate();
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setOnBubbleStateListener(OnBubbleStateListener listener) {
        this.listener = listener;
    }

    /** Shows a dismissed bubble again, back in its place. */
    public void reCreate() {
        dismissed = false;
        setTranslationX(0);
        setTranslationY(0);
        invalidate();
    }

    private float bubbleWidth() {
        // The bubble is at least a full circle; wider text grows it into a pill with half a radius
        // of padding on each side. With a 30px radius, 12px text gives 60 and 50px text gives 80.
        return Math.max(2 * circleRadius, textPaint.measureText(text) + circleRadius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) Math.ceil(bubbleWidth()), widthMeasureSpec),
                resolveSize((int) Math.ceil(2 * circleRadius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dismissed) {
            return;
        }
        // Clamped to the real size, so a parent that granted less than onMeasure asked for still
        // gets a bubble that fits.
        float w = Math.min(bubbleWidth(), getWidth());
        float r = Math.min(circleRadius, getHeight() / 2f);
        float cy = getHeight() / 2f;
        bubble.set((getWidth() - w) / 2, cy - r, (getWidth() + w) / 2, cy + r);
        canvas.drawRoundRect(bubble, r, r, bubblePaint);
        if (!text.isEmpty()) {
            // ascent is negative, so this moves the baseline down to center the glyphs vertically:
            // ascent -20 and descent 5 put it 7.5px below cy.
            canvas.drawText(text, getWidth() / 2f, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!draggable || dismissed) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Keeps a scrolling parent from taking over the gesture mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onDrag();
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(event.getRawX() - downRawX);
                setTranslationY(event.getRawY() - downRawY);
                if (listener != null) listener.onMove();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                // Measured before the translation is reset; with a 30px radius the finger must end
                // more than 180px away.
                boolean far = Math.hypot(getTranslationX(), getTranslationY()) > 6 * circleRadius;
                setTranslationX(0);
                setTranslationY(0);
                // A cancelled gesture always springs back, however far it went.
                if (far && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    dismissed = true;
                    invalidate();
                    if (listener != null) listener.onDismiss();
                } else if (listener != null) {
                    listener.onRestore();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}

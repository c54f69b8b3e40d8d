/*
 * Lets a tap on a header drawn by a PowerfulStickyDecoration reach that decoration. The view
 * remembers where each gesture went down. On a release within touch slop of that point, it offers
 * the point to each such decoration in turn, and the first one that takes it ends the gesture.
 */
package com.rentedex.cmp.common.view.sticky;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A list whose sticky decorations' headers take taps: a tap on a drawn header goes to its
 * decoration instead of the rows under it.
 */
public class StickyRecyclerView extends RecyclerView {
    /**
     * The distance a finger may drift between down and up and still count as a tap; any larger
     * move passes through as a normal scroll or drag.
     */
    private final int touchSlop;
    private float downX;
    private float downY;

    public StickyRecyclerView(Context context) {
        this(context, null);
    }

    public StickyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
            // Decorations are asked in the order they were added, and the first whose onTap
            // returns true wins.
            for (int i = 0; i < getItemDecorationCount(); i++) {
                ItemDecoration decoration = getItemDecorationAt(i);
                if (decoration instanceof PowerfulStickyDecoration
                        && ((PowerfulStickyDecoration) decoration).onTap(this, event.getX(), event.getY())) {
                    // The rows already saw the down event, so a cancel copy is sent down the
                    // normal path to end their gesture without a click before the up is consumed.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
}

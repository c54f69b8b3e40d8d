/*
 * The touch's starting point is recorded, pull is switched off once a move goes further sideways
 * than up or down, and any other action turns pull back on.
 */
package com.rentedex.cpm.lib_cardbag.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.rentedex.cmp.view.CMPCardHomePullToRefreshView;

/**
 * The card bag's lists: while a list is dragged sideways (a row swiped), the pull to refresh
 * around it is off.
 */
public class CardSlideRecyclerView extends RecyclerView {
    private CMPCardHomePullToRefreshView refreshView;
    private float downX;
    private float downY;

    public CardSlideRecyclerView(Context context) {
        super(context);
    }

    public CardSlideRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchPtrFrameLayout(CMPCardHomePullToRefreshView refreshView) {
        this.refreshView = refreshView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (refreshView != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // For example, 30 px across and 10 px down turns pull off. Later moves never
                    // turn it back on, so it stays off until the gesture ends.
                    if (Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY)) {
                        refreshView.setPullEnabled(false);
                    }
                    break;
                default:
                    refreshView.setPullEnabled(true);
                    break;
            }
        }
        // super is always called, so the list scrolls and its rows get every event as usual.
        return super.dispatchTouchEvent(event);
    }
}

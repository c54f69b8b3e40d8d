/*
 * The gesture is claimed in onInterceptTouchEvent: a downward move past the touch slop, while no
 * visible child can scroll up, takes over. onTouchEvent then shifts every child down by half the
 * finger's travel. On release at or past the threshold, it marks itself refreshing and calls the
 * handler; otherwise the content springs back. While refreshing, no new pull can start and the
 * content stays down until refreshComplete clears the flag and the offset.
 */
package com.rentedex.cmp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.rentedex.cmp.common.utils.DisplayUtil;

/**
 * The card bag's pull to refresh: a downward drag that starts while its content is at the top
 * pulls the content down; let go past the threshold it refreshes (the handler's onRefresh) until
 * refreshComplete(). Children that scroll sideways can turn pulling off meanwhile.
 */
public class CMPCardHomePullToRefreshView extends FrameLayout {
    /**
     * Measured against the offset, which is half the drag, so the finger must travel twice this
     * distance to refresh.
     */
    private static final float THRESHOLD_DP = 60;

    private CMPCardHomePullRefreshDefaultHandler handler;
    private final int touchSlop;
    /**
     * Y of the last ACTION_DOWN; every distance is measured from here.
     */
    private float downY;
    private boolean pulling;
    /**
     * Set when the handler is called and cleared only by refreshComplete.
     */
    private boolean refreshing;
    private boolean pullEnabled = true;

    public CMPCardHomePullToRefreshView(Context context) {
        this(context, null);
    }

    public CMPCardHomePullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCMPPullToRefreshHandler(CMPCardHomePullRefreshDefaultHandler handler) {
        this.handler = handler;
    }

    /** Turns pulling off while a child scrolls sideways. */
    public void setPullEnabled(boolean pullEnabled) {
        this.pullEnabled = pullEnabled;
    }

    /**
     * The handler must call this when its work ends. Until then no pull can start and the content
     * stays shifted.
     */
    public void refreshComplete() {
        refreshing = false;
        setContentOffset(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Each new gesture starts unclaimed.
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // All four must hold. Upward drags, drags of less than the slop, and drags while a
                // child can still scroll up are left to the children.
                if (pullEnabled && !refreshing && event.getY() - downY > touchSlop && !contentCanScrollUp()) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture away from the children.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return event.getActionMasked() == MotionEvent.ACTION_DOWN && pullEnabled;
        }
        // Moving back above the starting point clamps to 0, so the content never shifts above its
        // place.
        float distance = Math.max(0, event.getY() - downY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel: a 200px drag moves the content 100px.
                setContentOffset(distance / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // Compares the offset, not the raw travel. With no handler set, the content
                // springs back however far it was pulled.
                if (distance / 2 >= DisplayUtil.dip2px(THRESHOLD_DP) && handler != null) {
                    // The offset is left where the finger let go until refreshComplete.
                    refreshing = true;
                    handler.onRefresh(this);
                } else {
                    setContentOffset(0);
                }
                return true;
            default:
                return true;
        }
    }

    private boolean contentCanScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            if (canScrollUp(getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * canScrollVertically(-1) is true when there is content above. The search recurses into
     * visible descendants, so a list nested anywhere inside blocks the pull until it is at its
     * top.
     */
    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == VISIBLE && canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shifts every direct child by the same amount; the layout itself is not changed.
     */
    private void setContentOffset(float offset) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }
}

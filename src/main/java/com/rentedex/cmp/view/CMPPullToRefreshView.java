package com.rentedex.cmp.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The message list's pull to refresh: the card bag's, told with a CMPPullRefreshDefaultHandler.
 */
public class CMPPullToRefreshView extends CMPCardHomePullToRefreshView {
    public CMPPullToRefreshView(Context context) {
        super(context);
    }

    public CMPPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCMPPullToRefreshHandler(CMPPullRefreshDefaultHandler handler) {
        super.setCMPPullToRefreshHandler(handler);
    }

    /** Turns pulling off (while a row's bubble is dragged) or back on. */
    public void setTouchEnable(boolean enable) {
        setPullEnabled(enable);
    }
}

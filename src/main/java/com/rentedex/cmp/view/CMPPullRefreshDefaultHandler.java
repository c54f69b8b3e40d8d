package com.rentedex.cmp.view;

/**
 * Told when the user pulled a CMPPullToRefreshView far enough to refresh it.
 */
public abstract class CMPPullRefreshDefaultHandler extends CMPCardHomePullRefreshDefaultHandler {
    public abstract void onRefresh(CMPPullToRefreshView frame);

    @Override
    public final void onRefresh(CMPCardHomePullToRefreshView view) {
        onRefresh((CMPPullToRefreshView) view);
    }
}

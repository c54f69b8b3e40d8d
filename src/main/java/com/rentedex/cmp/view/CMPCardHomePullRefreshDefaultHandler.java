package com.rentedex.cmp.view;

/**
 * Told when the user pulled a CMPCardHomePullToRefreshView far enough to refresh it.
 */
public abstract class CMPCardHomePullRefreshDefaultHandler {
    public abstract void onRefresh(CMPCardHomePullToRefreshView view);
}

package com.rentedex.cpm.lib_cardbag.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Pages a list: counts the page to load next (currentPage, from 1), and asks for it once when the
 * last row comes into sight. Tells whether the list is at its top.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    private int currentPage = 1;
    private int requestedPage;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int currentPage);

    public abstract void onHeader(boolean header);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        onHeader(layoutManager.findFirstCompletelyVisibleItemPosition() <= 0);
        int count = layoutManager.getItemCount();
        if (count > 0 && layoutManager.findLastVisibleItemPosition() >= count - 1 && requestedPage != currentPage) {
            requestedPage = currentPage;
            onLoadMore(currentPage);
        }
    }

    /** Starts counting again from this page. */
    public void refreshPage(int page) {
        currentPage = page;
        requestedPage = page;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void addCurrentPage() {
        currentPage++;
    }
}

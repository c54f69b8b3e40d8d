/*
 * Presents the headers first and the wrapped adapter's rows after them, shifting positions in both
 * directions by the header count. An observer on the wrapped adapter moves its range notices up by
 * that count. View types keep headers apart from wrapped rows: headers use negative types taken
 * from knownHeaders, and wrapped rows keep their own types.
 */
package com.rentedex.cmp.ui.adapter.swiperefreshendless;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows header views above the rows of another adapter, whose changes it passes on shifted by
 * the headers. The headers list may be changed directly; notifyDataSetChanged then shows it.
 */
public class HeaderViewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private final List<View> mHeaderViews = new ArrayList<>();
    /** Every header ever added: a header's view type is -1 - its index here. */
    private final List<View> knownHeaders = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public HeaderViewRecyclerAdapter(Context context, RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // E.g. with two headers, a change at wrapped position 0 is reported at position 2.
                notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + mHeaderViews.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + mHeaderViews.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is not shifted but answered with a full refresh.
                notifyDataSetChanged();
            }
        });
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        // Removing a header from mHeaderViews does not touch knownHeaders, so adding it back
        // reuses its old view type.
        if (!knownHeaders.contains(view)) {
            knownHeaders.add(view);
        }
        notifyDataSetChanged();
    }

    public List<View> getmHeaderViews() {
        return mHeaderViews;
    }

    @Override
    public int getItemCount() {
        return mHeaderViews.size() + adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaderViews.size()) {
            // With headers [A, B] registered in that order, positions 0 and 1 get types -1 and -2,
            // and position 2 gets the wrapped adapter's type for its position 0.
            return -1 - knownHeaders.indexOf(mHeaderViews.get(position));
        }
        return adapter.getItemViewType(position - mHeaderViews.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType < 0) {
            View header = knownHeaders.get(-1 - viewType);
            // A view can have only one parent, so the header is detached from wherever it was
            // shown before it is wrapped again.
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(header) {
            };
            // Not recyclable, so the holder around the single header view is never pooled and
            // rebound to another position.
            holder.setIsRecyclable(false);
            return holder;
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header holders need no binding; only wrapped rows are bound, at their position minus the
        // header count.
        if (position >= mHeaderViews.size()) {
            adapter.onBindViewHolder(holder, position - mHeaderViews.size());
        }
    }
}

/*
 * Puts one extra row after the wrapped adapter's rows and shows the paging state in it. Each call
 * is passed on to the wrapped adapter except at the footer position, which is always the last one.
 * Positions are therefore the same in both adapters, and the wrapper is the adapter the
 * RecyclerView talks to.
 */
package com.rentedex.cpm.lib_cardbag.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentedex.cpm.lib_cardbag.R;

/**
 * Wraps a list's adapter and adds a footer row telling the paging state: loading, more to come,
 * or the end.
 */
public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int LOADING = 1;
    public static final int LOADING_MORE = 2;
    public static final int LOADING_END = 3;
    /**
     * Chosen so it does not clash with the wrapped adapter's own view types.
     */
    private static final int TYPE_FOOTER = Integer.MAX_VALUE;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter adapter;
    private int loadState = LOADING_MORE;

    @SuppressWarnings("rawtypes")
    public LoadMoreWrapper(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Only stores the state; the footer text changes the next time the footer is bound, for
     * example after the last position is notified as changed.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 wrapped rows, positions 0 to 9 go to the wrapped adapter and position 10 is the
        // footer.
        return position == adapter.getItemCount() ? TYPE_FOOTER : adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cardbag_load_more, parent, false);
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            TextView text = holder.itemView.findViewById(R.id.tv_item_cardbag_load_more);
            // Any state other than LOADING and LOADING_END, LOADING_MORE included, shows the
            // load-more text.
            text.setText(loadState == LOADING ? R.string.card_loading
                    : loadState == LOADING_END ? R.string.card_load_end : R.string.card_load_more);
        } else {
            adapter.onBindViewHolder(holder, position);
        }
    }

    /** The wrapped rows and the footer, when there are rows. */
    @Override
    public int getItemCount() {
        int count = adapter.getItemCount();
        // An empty list shows no footer at all, so nothing appears until the first page brings
        // rows.
        return count == 0 ? 0 : count + 1;
    }
}

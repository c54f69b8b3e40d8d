package com.rentedex.cpm.lib_cardbag.itemadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of a BaseItemAdapter.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /** The row's place in its adapter now. */
    public int getItemPosition() {
        return getAdapterPosition();
    }
}

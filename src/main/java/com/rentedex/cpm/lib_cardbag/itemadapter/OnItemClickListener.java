package com.rentedex.cpm.lib_cardbag.itemadapter;

/**
 * A tap on a row of a BaseItemAdapter.
 */
public abstract class OnItemClickListener {
    public abstract void onItemClick(BaseViewHolder viewHolder);
}

package com.rentedex.cpm.lib_cardbag.itemadapter;

/**
 * A long press on a row of a BaseItemAdapter.
 */
public abstract class OnItemLongClickListener {
    protected abstract void onItemLongClick(BaseViewHolder viewHolder);
}

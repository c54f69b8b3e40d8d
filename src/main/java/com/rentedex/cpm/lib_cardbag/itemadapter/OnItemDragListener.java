package com.rentedex.cpm.lib_cardbag.itemadapter;

import android.support.v7.widget.RecyclerView;

/**
 * Hears of an ItemDragHelper's drags.
 */
public class OnItemDragListener {

    /** The scale the dragged rows are shown at. */
    public float getScale() {
        return 1f;
    }

    /** A row of recyclerView was dragged from one place to another. */
    public void onDragFinish(RecyclerView recyclerView, int fromPosition, int toPosition) {
    }
}

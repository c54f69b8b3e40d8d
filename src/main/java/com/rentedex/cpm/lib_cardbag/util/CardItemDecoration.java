/*
 * Gives every row of a list, the last one included, a fixed gap below it by setting only the
 * bottom offset. The dp count is turned into pixels once, in the constructor.
 */
package com.rentedex.cpm.lib_cardbag.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rentedex.cmp.common.utils.DisplayUtil;

/**
 * Spaces a list's rows apart by the given number of dp.
 */
public class CardItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public CardItemDecoration(int spaceDp) {
        this.space = DisplayUtil.dip2px(spaceDp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
    }
}

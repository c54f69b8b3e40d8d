/*
 * Gives each grid item its offsets from its adapter position alone. The column is position %
 * spanCount, and the column spacing is split between each item's left and right sides so that
 * every column ends up the same width. Row spacing goes on top or bottom depending on includeEdge.
 */
package com.rentedex.cmp.ui.main.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Even gaps in a grid: spacing between columns, rowSpacing between rows, and at the edges when includeEdge. */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final int rowSpacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, int rowSpacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.rowSpacing = rowSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge) {
            // Uses integer division. With spanCount 3 and spacing 30, columns 0, 1 and 2 get
            // left/right of 30/10, 20/20 and 10/30. Every column loses 40, and the gap between
            // neighbours is 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = rowSpacing;
            }
            outRect.bottom = rowSpacing;
        } else {
            // Without edges, the same numbers give 0/20, 10/10 and 20/0. Every column loses 20,
            // inner gaps are 30 and the outer edges get none.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Only rows after the first get a top gap, so no space appears above the first row or
            // below the last.
            if (position >= spanCount) {
                outRect.top = rowSpacing;
            }
        }
    }
}

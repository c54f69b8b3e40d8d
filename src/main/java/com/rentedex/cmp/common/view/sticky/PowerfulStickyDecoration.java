/*
 * Decorates a RecyclerView with group headers and dividers. getItemOffsets leaves a header-high
 * gap above each group's first row and a divider-high gap above other rows. onDraw fills the
 * divider gaps, and onDrawOver paints the headers that headers() places for the rows in sight;
 * onTap reuses headers() for hit tests. Positions are adapter positions minus headerCount.
 */
package com.rentedex.cmp.common.view.sticky;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws a header above the first row of each group of a list, the top one staying in place
 * (pushed up by the next), and dividers between the rows of a group. The headers' views come from
 * the listener (kept per group name when caching); for the first two groups, views set per status
 * (edit: -1, sure: other) are used instead. A tap on a header reports the header's position and the
 * id of the view tapped in it (see StickyRecyclerView).
 */
public class PowerfulStickyDecoration extends RecyclerView.ItemDecoration {

    /**
     * id is -1 when no visible view with an id lies under the tap.
     */
    public interface OnGroupClickListener {
        void onClick(int position, int id);
    }

    /** A header as placed now: its group's first position, where it is, and its view. */
    static class Header {
        final int position;
        final Rect rect;
        final View view;

        Header(int position, Rect rect, View view) {
            this.position = position;
            this.rect = rect;
            this.view = view;
        }
    }

    final PowerGroupListener listener;
    int groupHeight;
    private final Paint groupPaint = new Paint();
    private final Paint dividePaint = new Paint();
    int divideHeight;
    boolean cacheEnable;
    /**
     * Adapter rows ahead of the list proper; they get no gap, no divider and no header.
     */
    int headerCount;
    OnGroupClickListener clickListener;
    /**
     * -1 selects the edit views for the first two groups; any other value selects the sure views.
     */
    int status;
    private String statusText;
    /**
     * Keyed by group name, so groups that share a name share a view; filled only while cacheEnable
     * is on.
     */
    private final Map<String, View> cache = new HashMap<>();
    private View viewFirstEdit;
    private View viewFirstSure;
    private View viewMoreEdit;
    private View viewMoreSure;

    PowerfulStickyDecoration(PowerGroupListener listener) {
        this.listener = listener;
    }

    public static class Builder {
        private final PowerfulStickyDecoration decoration;

        private Builder(PowerGroupListener listener) {
            decoration = new PowerfulStickyDecoration(listener);
        }

        public static Builder init(PowerGroupListener listener) {
            return new Builder(listener);
        }

        public Builder setGroupHeight(int groupHeight) {
            decoration.groupHeight = groupHeight;
            return this;
        }

        public Builder setGroupBackground(int color) {
            decoration.setGroupBackground(color);
            return this;
        }

        public Builder setDivideColor(int color) {
            decoration.setDivideColor(color);
            return this;
        }

        public Builder setDivideHeight(int divideHeight) {
            decoration.divideHeight = divideHeight;
            return this;
        }

        public Builder setCacheEnable(boolean cacheEnable) {
            decoration.cacheEnable = cacheEnable;
            return this;
        }

        public Builder setHeaderCount(int headerCount) {
            decoration.headerCount = headerCount;
            return this;
        }

        public Builder setOnClickListener(OnGroupClickListener listener) {
            decoration.clickListener = listener;
            return this;
        }

        public PowerfulStickyDecoration build() {
            return decoration;
        }
    }

    void setGroupBackground(int color) {
        groupPaint.setColor(color);
    }

    void setDivideColor(int color) {
        dividePaint.setColor(color);
    }

    public void setStatus(int status) {
        // No redraw is requested; the new choice shows on the list's next draw.
        this.status = status;
    }

    /** The text of the view tagged "456" in the listener's header views. */
    public void setStatusText(String statusText) {
        this.statusText = statusText;
        // Only cached views are updated now. Others get the text when headerView next builds them,
        // and the four status views never get it.
        for (View view : cache.values()) {
            applyStatus(view);
        }
    }

    public void setViewFirstEdit(View view) {
        viewFirstEdit = view;
    }

    public void setViewFirstSure(View view) {
        viewFirstSure = view;
    }

    public void setViewMoreEdit(View view) {
        viewMoreEdit = view;
    }

    public void setViewMoreSure(View view) {
        viewMoreSure = view;
    }

    /** Shows the status on a header view. */
    void applyStatus(View view) {
        View statusView = view.findViewWithTag("456");
        if (statusText != null && statusView instanceof TextView) {
            ((TextView) statusView).setText(statusText);
        }
    }

    View headerView(int position) {
        int group = groupIndex(position);
        // E.g. names A, A, B, C: positions 0 and 1 are group 0, position 2 is group 1, and
        // position 3 is group 2, which falls through to the listener; a null status view also
        // falls through.
        View set = group == 0 ? (status == -1 ? viewFirstEdit : viewFirstSure)
                : group == 1 ? (status == -1 ? viewMoreEdit : viewMoreSure) : null;
        if (set != null) {
            return set;
        }
        String name = listener.getGroupName(position);
        View view = cacheEnable ? cache.get(name) : null;
        if (view == null) {
            view = listener.getGroupView(position);
            if (cacheEnable) {
                cache.put(name, view);
            }
        }
        applyStatus(view);
        return view;
    }

    /** The index of the group holding this position, counted up to 2 at most. */
    private int groupIndex(int position) {
        int group = 0;
        for (int i = 1; i <= position && group < 2; i++) {
            if (isFirstInGroup(i)) {
                group++;
            }
        }
        return group;
    }

    boolean isFirstInGroup(int position) {
        // Neighbours are compared by name, so a group is a run of equal names; a null name at
        // position throws.
        return position == 0 || !listener.getGroupName(position).equals(listener.getGroupName(position - 1));
    }

    /** Whether no divider goes above this row. */
    boolean isRelated(int position) {
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view) - headerCount;
        if (position < 0) {
            return;
        }
        // E.g. groupHeight 40, divideHeight 1: a group's first row gets 40, a related row 0, any
        // other row 1.
        outRect.top = isFirstInGroup(position) ? groupHeight : isRelated(position) ? 0 : divideHeight;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divideHeight <= 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child) - headerCount;
            // Fills the gap getItemOffsets left above the row, within the list's horizontal
            // padding; the conditions mirror getItemOffsets so lines and gaps match.
            if (position > 0 && !isFirstInGroup(position) && !isRelated(position)) {
                canvas.drawRect(parent.getPaddingLeft(), child.getTop() - divideHeight,
                        parent.getWidth() - parent.getPaddingRight(), child.getTop(), dividePaint);
            }
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (Header header : headers(parent)) {
            // Background first, then the header view moved to the rect and clipped to it, so a
            // pushed-up header cannot paint outside its band.
            canvas.drawRect(header.rect, groupPaint);
            canvas.save();
            canvas.translate(header.rect.left, header.rect.top);
            canvas.clipRect(0, 0, header.rect.width(), header.rect.height());
            header.view.draw(canvas);
            canvas.restore();
        }
    }

    /** The headers of the rows in sight, laid out to the list's width. */
    List<Header> headers(RecyclerView parent) {
        List<Header> headers = new ArrayList<>();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount() - headerCount;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child) - headerCount;
            // The first valid row in sight always gets a header, the sticky one, even mid-group;
            // later rows get one only where a group starts.
            if (position < 0 || position >= itemCount || (headers.size() > 0 && !isFirstInGroup(position))) {
                continue;
            }
            int bottom;
            if (headers.isEmpty()) {
                // The sticky header rests at the top (bottom at groupHeight) unless its row still
                // sits lower, in which case it stays in the row's gap. If the next row starts
                // another group and this row ends above that line, the header rides up with the
                // row: groupHeight 40 and a row from -50 to 30 give a header from -10 to 30.
                bottom = Math.max(groupHeight, child.getTop());
                if (position + 1 < itemCount && isFirstInGroup(position + 1) && child.getBottom() < bottom) {
                    bottom = child.getBottom();
                }
            } else {
                bottom = child.getTop();
            }
            View view = headerView(position);
            // Measured to the width inside the list padding and exactly groupHeight high, and laid
            // out at the origin because onDrawOver translates to the rect.
            view.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(groupHeight, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, right - left, groupHeight);
            headers.add(new Header(position, new Rect(left, bottom - groupHeight, right, bottom), view));
        }
        return headers;
    }

    /**
     * A tap at (x, y) of the list: on a header, tells the click listener the header's position and
     * the id of the innermost view with an id under the tap (-1 for none).
     */
    boolean onTap(RecyclerView parent, float x, float y) {
        List<Header> headers = headers(parent);
        // Last to first, so where a pushing header overlaps the sticky one, the header drawn on
        // top gets the tap.
        for (int i = headers.size() - 1; i >= 0; i--) {
            Header header = headers.get(i);
            if (!header.rect.contains((int) x, (int) y)) {
                continue;
            }
            // The tap in header-local coordinates, the same frame boundsIn returns.
            int localX = (int) x - header.rect.left;
            int localY = (int) y - header.rect.top;
            int id = -1;
            for (View view : ViewUtil.getChildViewWithId(header.view)) {
                // Every visible match overwrites id, so the last match in the order ViewUtil
                // returns wins.
                if (view.getVisibility() == View.VISIBLE && boundsIn(view, header.view).contains(localX, localY)) {
                    id = view.getId();
                }
            }
            if (clickListener != null) {
                clickListener.onClick(header.position, id);
            }
            // The tap counts as handled even with no click listener.
            return true;
        }
        return false;
    }

    /**
     * Sums getLeft and getTop from the view up to root, so scrolling and translation inside the
     * header are not counted; a view not under root ends the walk at null.
     */
    private static Rect boundsIn(View view, View root) {
        int left = 0;
        int top = 0;
        View current = view;
        while (current != root && current != null) {
            left += current.getLeft();
            top += current.getTop();
            current = (View) current.getParent();
        }
        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }
}

/*
 * Builds one TextView a board in a horizontal LinearLayout inside the scroll view and paints the
 * selection line itself in onDraw. setUpViewPager rebuilds the tabs from the list and resets the
 * selection to the first board without calling the callback. A tap goes to select, which stores
 * the index, asks for a redraw and reports the board at that index. onDraw reads the two enum
 * settings each time, so changing them takes effect on the next redraw.
 */
package com.rentedex.rongyun.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.rongyun.entity.GroupBoard;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab strip of a group's chat page: one tab a board, the selected one marked by a line under
 * its text; a tap selects a tab and tells the callback.
 */
public class NiceViewPagerIndicator extends HorizontalScrollView {
    /** How long the line is: as long as the tab's text. */
    public enum IndicatorType {
        EQUAL_TEXT
    }

    /** How the mark looks: a straight line. */
    public enum IndicatorShape {
        LINEAR
    }

    public interface Callback {
        void onTabSelected(int position, GroupBoard board);
    }

    /**
     * The scroll view's only direct child, since a HorizontalScrollView holds one; all tabs are
     * added here.
     */
    private final LinearLayout tabs;
    /**
     * Colour and a 2 dp stroke width are set in the constructor; the stroke width also sets how
     * far above the bottom edge the line sits.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept in the same order as the children of tabs, so one position indexes both.
     */
    private final List<GroupBoard> boards = new ArrayList<>();
    private IndicatorType indicatorType = IndicatorType.EQUAL_TEXT;
    private IndicatorShape indicatorShape = IndicatorShape.LINEAR;
    private Callback callback;
    /**
     * Index into both tabs and boards; it is 0 after each setUpViewPager, even for an empty list.
     */
    private int selected;

    public NiceViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs);
        paint.setColor(Color.parseColor("#297FFB"));
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        // A ViewGroup skips onDraw by default, so without this the line would never be painted.
        setWillNotDraw(false);
    }

    public NiceViewPagerIndicator setIndicatorLengthType(IndicatorType type) {
        indicatorType = type;
        return this;
    }

    public NiceViewPagerIndicator setIndicatorShapeType(IndicatorShape shape) {
        indicatorShape = shape;
        return this;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Shows one tab a board; the first is selected. */
    public void setUpViewPager(List<GroupBoard> list) {
        boards.clear();
        boards.addAll(list);
        tabs.removeAllViews();
        // 12 dp converted to pixels for the screen's density, e.g. 36 px at density 3, used on all
        // four sides of each tab.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < boards.size(); i++) {
            // The click lambda needs an effectively final copy of the loop index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(boards.get(i).name);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(v -> select(position));
            tabs.addView(tab);
        }
        selected = 0;
        invalidate();
    }

    private void select(int position) {
        selected = position;
        invalidate();
        if (callback != null) {
            callback.onTabSelected(position, boards.get(position));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Covers an empty list, where selected 0 has no child, and any shape other than LINEAR.
        if (selected >= tabs.getChildCount() || indicatorShape != IndicatorShape.LINEAR) {
            return;
        }
        TextView tab = (TextView) tabs.getChildAt(selected);
        // With EQUAL_TEXT the label is measured with the tab's own text paint, so the line is as
        // wide as the text and not the padded tab, e.g. 60 px of text in a 132 px tab.
        float width = indicatorType == IndicatorType.EQUAL_TEXT ? tab.getPaint().measureText(tab.getText().toString()) : tab.getWidth();
        // getLeft is measured within the tabs layout; e.g. left 200 and width 132 give a centre of
        // 266 and, for 60 px of text, a line from 236 to 296.
        float center = tab.getLeft() + tab.getWidth() / 2f;
        // Lifted by one stroke width so the stroke is not cut at the bottom edge, e.g. height 150
        // with a 6 px stroke draws at y 144.
        float y = getHeight() - paint.getStrokeWidth();
        canvas.drawLine(center - width / 2, y, center + width / 2, y, paint);
    }
}

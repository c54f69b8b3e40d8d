/*
 * Tabs are TextViews in one horizontal LinearLayout inside the scroll view. One index, selected,
 * is read by both styling and drawing: styleTabs recolors and resizes every tab and then
 * invalidates, and onDraw paints the bar under the tab at that index. Text size setters restyle at
 * once, while color and height setters only redraw. Touches on the strip switch pull on or off on
 * the refresh view given through setTouchPtrFrameLayout.
 */
package com.rentedex.cpm.lib_cardbag.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.view.CMPCardHomePullToRefreshView;
import com.rentedex.rongyun.entity.TabData;

import java.util.List;

/**
 * A row of tabs, one per TabData (its templateName), scrolling sideways, with a bar under the
 * selected one as wide as its text. A tap selects the tab and tells the callback; setting new tabs
 * keeps the selected place. While it scrolls sideways the pull to refresh around it is off.
 */
public class CardNiceViewPagerIndicator extends HorizontalScrollView {

    /**
     * EQUAL_TEXT, the only value, makes onDraw size the bar to the measured text rather than to
     * the tab with its padding.
     */
    public enum IndicatorType {
        EQUAL_TEXT
    }

    /**
     * onDraw draws the bar only while this is LINEAR, the only value.
     */
    public enum IndicatorShape {
        LINEAR
    }

    public interface OnClickCallback {
        void call(int position, TabData data);
    }

    private final LinearLayout tabs;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IndicatorType lengthType = IndicatorType.EQUAL_TEXT;
    private IndicatorShape shapeType = IndicatorShape.LINEAR;
    /**
     * The default is a bar 4 px tall, drawn up from the bottom edge.
     */
    private int indicatorHeight = 4;
    private int normalTextSize = 14;
    private int selectedTextSize = 14;
    /**
     * The index of the selected tab; it survives setUpViewPager when still in range.
     */
    private int selected;
    private OnClickCallback callback;
    private CMPCardHomePullToRefreshView refreshView;

    public CardNiceViewPagerIndicator(Context context) {
        this(context, null);
    }

    public CardNiceViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // A scroll view skips onDraw by default, so without this line the bar would never be
        // painted.
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        // The single child wraps its width, so the tabs can be wider than the view and scroll.
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        paint.setColor(Color.BLUE);
    }

    public CardNiceViewPagerIndicator setIndicatorLengthType(IndicatorType lengthType) {
        this.lengthType = lengthType;
        return this;
    }

    public CardNiceViewPagerIndicator setIndicatorShapeType(IndicatorShape shapeType) {
        this.shapeType = shapeType;
        return this;
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** In px. */
    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
        invalidate();
    }

    public void setCallback(OnClickCallback callback) {
        this.callback = callback;
    }

    /** In sp. */
    public void setmNormalTextSize(int normalTextSize) {
        this.normalTextSize = normalTextSize;
        styleTabs();
    }

    /** In sp. */
    public void setmSelectedTextSize(int selectedTextSize) {
        this.selectedTextSize = selectedTextSize;
        styleTabs();
    }

    /** The space above the tab texts, in dp. */
    public void setmUpHeight(int upHeight) {
        tabs.setPadding(0, DisplayUtil.dip2px(upHeight), 0, 0);
    }

    public void setTouchPtrFrameLayout(CMPCardHomePullToRefreshView refreshView) {
        this.refreshView = refreshView;
    }

    /** Shows these tabs; the selected place stays if it still exists, else the first is selected. */
    public void setUpViewPager(List<TabData> list) {
        tabs.removeAllViews();
        // For example, selected 3 with a new list of 2 falls back to 0, while selected 1 with 2
        // tabs stays on the second tab.
        if (selected >= list.size()) {
            selected = 0;
        }
        for (int i = 0; i < list.size(); i++) {
            TabData data = list.get(i);
            TextView tab = new TextView(getContext());
            tab.setText(data.getTemplateName());
            tab.setGravity(Gravity.CENTER);
            int padding = DisplayUtil.dip2px(12);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(v -> {
                // selected is updated and the tabs restyled before the callback, so the callback
                // finds the tapped tab already shown as selected.
                selected = position;
                styleTabs();
                if (callback != null) {
                    callback.call(position, data);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        styleTabs();
    }

    private void styleTabs() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setSelected(i == selected);
            // Sizes are applied as sp, so the system font scale enlarges them too.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, i == selected ? selectedTextSize : normalTextSize);
            tab.setTextColor(i == selected ? Color.parseColor("#297FFB") : Color.parseColor("#333333"));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt gives null when selected is out of range, e.g. before any tabs are set; the
        // instanceof test then fails and no bar is drawn.
        View tab = tabs.getChildAt(selected);
        if (tab instanceof TextView && shapeType == IndicatorShape.LINEAR) {
            TextView text = (TextView) tab;
            // The width is measured with the tab's own paint, so it follows the tab's current text
            // size, e.g. the larger selected size.
            float width = lengthType == IndicatorType.EQUAL_TEXT ? text.getPaint().measureText(text.getText().toString()) : tab.getWidth();
            // This centers the bar under the text, e.g. a tab 100 px wide with 60 px of text
            // starts the bar 20 px in from the tab's left edge.
            float left = tab.getLeft() + (tab.getWidth() - width) / 2;
            // The rectangle is in content coordinates, like tab.getLeft(), so the bar scrolls
            // along with the tabs.
            canvas.drawRect(left, getHeight() - indicatorHeight, left + width, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshView != null) {
            int action = event.getActionMasked();
            // Pull stays off from the finger going down through every move, and comes back only
            // when the gesture ends with ACTION_UP or ACTION_CANCEL.
            refreshView.setPullEnabled(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(event);
    }
}

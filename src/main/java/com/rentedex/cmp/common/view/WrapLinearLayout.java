package com.rentedex.cmp.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of items with a divider between each two that are visible; the dividers follow as items
 * are shown or hidden.
 */
public class WrapLinearLayout extends LinearLayout {
    /** Makes one divider. */
    public interface DividerViewCreator {
        WrapDivider create();
    }

    /** A divider view, told apart from the items. */
    public static class WrapDivider extends View {
        public WrapDivider(Context context) {
            super(context);
        }
    }

    public WrapLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts a divider made by the creator between each two items. */
    public void setDividerViewCreator(DividerViewCreator creator) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof WrapDivider) {
                removeViewAt(i);
            }
        }
        for (int i = getChildCount() - 1; i > 0; i--) {
            addView(creator.create(), i);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View pending = null;
        boolean itemBefore = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof WrapDivider) {
                if (itemBefore && pending == null) {
                    pending = child;
                } else if (child.getVisibility() != GONE) {
                    child.setVisibility(GONE);
                }
            } else if (child.getVisibility() == VISIBLE) {
                if (pending != null && pending.getVisibility() != VISIBLE) {
                    pending.setVisibility(VISIBLE);
                }
                pending = null;
                itemBefore = true;
            }
        }
        if (pending != null && pending.getVisibility() != GONE) {
            pending.setVisibility(GONE);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

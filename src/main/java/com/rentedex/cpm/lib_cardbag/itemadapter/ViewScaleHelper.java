package com.rentedex.cpm.lib_cardbag.itemadapter;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the views of a board of lists (the content, the list holding the lists, and each list),
 * which could be shown scaled down while a row is dragged across them. Nothing here enters that
 * scale mode: the board stays at full size.
 */
public class ViewScaleHelper {
    private View contentView;
    private View horizontalView;
    private final List<View> verticalViews = new ArrayList<>();

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setHorizontalView(View horizontalView) {
        this.horizontalView = horizontalView;
    }

    public void addVerticalView(View view) {
        verticalViews.add(view);
    }

    public boolean isInScaleMode() {
        return false;
    }

    public float getScale() {
        return 1f;
    }
}

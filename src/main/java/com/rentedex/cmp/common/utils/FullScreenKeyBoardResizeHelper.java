package com.rentedex.cmp.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps a view above the soft keyboard where the window does not resize for it (content drawn
 * behind the status bar or full screen): the view's height follows the visible part of the window.
 */
public class FullScreenKeyBoardResizeHelper {
    private final View root;
    private final boolean withStatusBar;
    private final int originalHeight;
    private int lastUsableHeight;
    private final ViewTreeObserver.OnGlobalLayoutListener listener = this::resize;

    private FullScreenKeyBoardResizeHelper(View root, boolean withStatusBar) {
        this.root = root;
        this.withStatusBar = withStatusBar;
        ViewGroup.LayoutParams params = root.getLayoutParams();
        this.originalHeight = params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.height;
        root.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /** For the content of a whole activity. */
    public static FullScreenKeyBoardResizeHelper assistActivity(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return new FullScreenKeyBoardResizeHelper(content.getChildAt(0) != null ? content.getChildAt(0) : content, true);
    }

    /**
     * For one view; withStatusBar: the window shows the status bar, whose height the visible part
     * of the window already leaves out.
     */
    public static FullScreenKeyBoardResizeHelper assistRoot(View root, boolean withStatusBar) {
        if (root == null) {
            return null;
        }
        return new FullScreenKeyBoardResizeHelper(root, withStatusBar);
    }

    private void resize() {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int[] location = new int[2];
        root.getLocationOnScreen(location);
        int top = withStatusBar ? Math.max(location[1], visible.top) : location[1];
        int usableHeight = visible.bottom - top;
        if (usableHeight == lastUsableHeight || usableHeight <= 0) {
            return;
        }
        lastUsableHeight = usableHeight;
        int fullHeight = root.getRootView().getHeight();
        ViewGroup.LayoutParams params = root.getLayoutParams();
        if (params == null) {
            return;
        }
        boolean keyboardShown = fullHeight - visible.bottom > fullHeight / 4;
        params.height = keyboardShown ? usableHeight : originalHeight;
        root.requestLayout();
    }

    /** Stops following the keyboard and gives the view its height back. */
    public void reset() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        ViewGroup.LayoutParams params = root.getLayoutParams();
        if (params != null) {
            params.height = originalHeight;
            root.requestLayout();
        }
    }
}

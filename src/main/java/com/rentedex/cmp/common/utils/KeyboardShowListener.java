/*
 * Watches every global layout of a view's tree and reports only the moments when the keyboard goes
 * from hidden to shown or back, not each layout.
 */
package com.rentedex.cmp.common.utils;

import android.graphics.Rect;
import android.view.View;

/**
 * Tells when the soft keyboard over a view is shown or hidden.
 */
public class KeyboardShowListener {

    public interface OnKeyboardChangeListener {
        /** offset: the keyboard's height, 0 when hidden. */
        void onKeyboardChange(boolean shown, int offset);
    }

    private OnKeyboardChangeListener listener;
    private boolean shown;

    private KeyboardShowListener(final View root) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int fullHeight = root.getRootView().getHeight();
            int keyboardHeight = fullHeight - visible.bottom;
            // The keyboard counts as shown when the part below the visible frame is more than a
            // quarter of the root height: a root 2000 px high with visible bottom 1200 gives 800 >
            // 500, so it is shown with offset 800.
            boolean nowShown = keyboardHeight > fullHeight / 4;
            if (nowShown != shown) {
                shown = nowShown;
                if (listener != null) {
                    listener.onKeyboardChange(nowShown, nowShown ? keyboardHeight : 0);
                }
            }
        });
    }

    public static KeyboardShowListener assistRoot(View root) {
        return new KeyboardShowListener(root);
    }

    /**
     * Changes that happen before a listener is set still update the shown state, so they are not
     * reported later.
     */
    public void setListener(OnKeyboardChangeListener listener) {
        this.listener = listener;
    }
}

/*
 * Keeps at most one "DEBUG" tag on screen, held in the shared static floatView. showDebugFloat
 * first calls hideDebugFloat to remove any earlier tag. It then adds a new tag to the activity's
 * content view only while CMPDebugUtil reports mapping and the activity is not
 * DebugHelperActivity.
 */
package com.rentedex.cmp.plugins.apps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentedex.cmp.common.utils.CMPDebugUtil;
import com.rentedex.cmp.ui.main.DebugHelperActivity;

import java.lang.ref.WeakReference;

import org.apache.cordova.CordovaPlugin;

/**
 * Debug mode's marker: while pages are mapped to a debug source (CMPDebugUtil), every screen that
 * comes to the front shows a "DEBUG" tag, which opens the debug settings.
 */
public class CMPDebugConfigPlugin extends CordovaPlugin {
    /**
     * Weak, so a tag whose activity has gone does not keep that activity's views alive; null while
     * no tag has been recorded.
     */
    private static WeakReference<View> floatView;

    public static void showDebugFloat(Activity activity) {
        // Removing first keeps a single tag as screens change, and leaves none once mapping is
        // switched off.
        hideDebugFloat();
        // DebugHelperActivity, which the tag opens, gets no tag of its own.
        if (!CMPDebugUtil.isMapping() || activity instanceof DebugHelperActivity) {
            return;
        }
        TextView tag = new TextView(activity);
        tag.setText("DEBUG");
        tag.setTextColor(Color.WHITE);
        tag.setBackgroundColor(0xCCD32F2F);
        tag.setPadding(16, 8, 16, 8);
        tag.setOnClickListener(v -> activity.startActivity(new Intent(activity, DebugHelperActivity.class)));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Gravity END with CENTER_VERTICAL puts the tag at the trailing edge, halfway down the
        // content.
        content.addView(tag, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        floatView = new WeakReference<>(tag);
    }

    public static void hideDebugFloat() {
        // The referent may already be cleared, and a tag already detached has no parent to remove
        // it from.
        View view = floatView == null ? null : floatView.get();
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Cleared on every call, so a later call finds no stale tag.
        floatView = null;
    }
}

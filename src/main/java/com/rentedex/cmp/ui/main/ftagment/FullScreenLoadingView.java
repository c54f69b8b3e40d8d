package com.rentedex.cmp.ui.main.ftagment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.m3_base.view.RotateProgressBar;

/**
 * Covers the main screen's pages while the apps are being updated, with the updating hint; it
 * takes the touches so nothing under it can be used.
 */
public class FullScreenLoadingView extends LinearLayout {
    private final RotateProgressBar progressBar;

    public FullScreenLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setBackgroundColor(getResources().getColor(R.color.white));
        progressBar = new RotateProgressBar(context);
        int size = DisplayUtil.dip2px(40);
        addView(progressBar, new LayoutParams(size, size));
        TextView hint = new TextView(context);
        hint.setText(R.string.app_string_updating_hint);
        hint.setTextColor(getResources().getColor(R.color.title_def_fc));
        addView(hint);
    }

    /** Shows the cover; the spinner too when showProgress. */
    public void show(boolean showProgress) {
        progressBar.setVisibility(showProgress ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }
}

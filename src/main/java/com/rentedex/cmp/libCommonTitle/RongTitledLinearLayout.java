package com.rentedex.cmp.libCommonTitle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.DisplayUtil;

/**
 * The chat screen's title bar: the title with a count after it (e.g. a group's members) and an
 * instant-meeting button.
 */
public class RongTitledLinearLayout extends TitledLinearLayout {
    private final TextView desTv;
    private ImageView instantIcon;

    public RongTitledLinearLayout(Context context) {
        this(context, null);
    }

    public RongTitledLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        desTv = new TextView(context);
        desTv.setTextColor(getResources().getColor(getTitleDefColorRes()));
        desTv.setTextSize(16);
        desTv.setVisibility(GONE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.END_OF, R.id.tll_title);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        getTitleBar().addView(desTv, lp);
    }

    /** Shows "(count)" after the title, marginDp away; a count below 1 hides it. */
    public void refreshDes(int marginDp, int count) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) desTv.getLayoutParams();
        lp.setMarginStart(DisplayUtil.dip2px(marginDp) - ((RelativeLayout.LayoutParams) getTitleTv().getLayoutParams()).getMarginEnd());
        desTv.setLayoutParams(lp);
        desTv.setText("(" + count + ")");
        desTv.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    /** Puts the instant-meeting button first on the right, once; a tap runs the action. */
    public void addInstantIcon(Runnable onClick) {
        if (instantIcon == null || instantIcon.getParent() == null) {
            instantIcon = getRightIvInstance();
            instantIcon.setImageResource(R.drawable.kj_instant_meeting);
            instantIcon.setColorFilter(getResources().getColor(getTitleDefColorRes()));
            getRightLL().addView(instantIcon, 0);
            dealTitlePaddingVisiables();
        }
        AndroidUtil.throttleFirstClick(instantIcon, v -> onClick.run());
    }
}

package com.rentedex.cmp.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.view.TextImageView;
import com.rentedex.cmp.libCommonTitle.TitledLinearLayout;

/**
 * A button a page puts at the left of its title bar (a tab of the page): its id, text and the
 * view showing it; the selected one is bold in the theme colour.
 */
public class LeftButtonParams {
    private String id;
    private String text;
    private TextImageView buttonView;

    public LeftButtonParams(String id, String text) {
        this.id = id;
        this.text = text;
    }

    /** A new left button view of the title bar's look. */
    public static TextImageView getLeftInstance(Context context) {
        TextImageView view = new TextImageView(context);
        int padding = DisplayUtil.dip2px(10);
        view.setPadding(padding, 0, padding, 0);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return view;
    }

    public String getId() {
        return id;
    }

    public TextImageView getButtonView() {
        return buttonView;
    }

    public void setButtonView(TextImageView buttonView) {
        this.buttonView = buttonView;
        if (buttonView != null) {
            buttonView.setText(text);
        }
    }

    /** Shows the button as the selected one or not; animated changes the size smoothly. */
    public void setSelected(boolean selected, boolean animated) {
        if (buttonView == null) {
            return;
        }
        buttonView.isStateSelected = selected;
        buttonView.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        buttonView.setTextColor(buttonView.getResources().getColor(selected ? R.color.theme_bgc : TitledLinearLayout.getTitleDefColorRes()));
        float size = selected ? 18 : 16;
        if (animated) {
            buttonView.animate().scaleX(size / 16).scaleY(size / 16).setDuration(150).start();
        } else {
            buttonView.setScaleX(size / 16);
            buttonView.setScaleY(size / 16);
        }
    }
}

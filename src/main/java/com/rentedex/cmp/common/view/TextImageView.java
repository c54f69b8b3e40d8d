package com.rentedex.cmp.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A title-bar button that shows a text, an image beside it, or both, and keeps a selected state. */
public class TextImageView extends TextView {
    /** Whether the button is the selected one of its group. */
    public boolean isStateSelected;

    public TextImageView(Context context) {
        this(context, null);
    }

    public TextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }
}

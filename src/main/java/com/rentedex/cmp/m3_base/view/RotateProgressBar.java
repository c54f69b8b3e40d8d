package com.rentedex.cmp.m3_base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The app's spinning "please wait" indicator. */
public class RotateProgressBar extends ProgressBar {
    /** The look of a progress dialog: LITE is the small spinner with its message. */
    public enum TYPE {
        LITE
    }

    public RotateProgressBar(Context context) {
        this(context, null);
    }

    public RotateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}

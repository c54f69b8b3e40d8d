package com.rentedex.cmp.m3_base.view;

import android.app.Activity;

import java.util.List;

/** An option list under a title; the listener gets the option chosen. */
public class SimpleDialog extends OptionDialog {
    public interface OnOptionClickListener {
        void onClick(Option option);
    }

    public SimpleDialog(Activity activity, String title, List<? extends Option> options, OnOptionClickListener listener) {
        super(activity, title, textsOf(options.toArray(new Option[0])), index -> listener.onClick(options.get(index)));
    }
}

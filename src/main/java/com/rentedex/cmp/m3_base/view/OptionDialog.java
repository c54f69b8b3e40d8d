package com.rentedex.cmp.m3_base.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.DisplayUtil;

/**
 * A list of options at the bottom of the screen with a cancel row; a tap on an option closes the
 * dialog and tells the listener which one.
 */
public class OptionDialog extends Dialog {
    /** An option: the value the listener gets, and the text shown. */
    public static class Option<T> {
        public final T data;
        public final String text;

        public Option(T data, String text) {
            this.data = data;
            this.text = text;
        }
    }

    /** Told the text of the option chosen. */
    public interface OnOptionSelectedListener {
        void onSelected(String string);
    }

    /** Told the value of the option chosen. */
    public interface OnValueSelectedListener {
        void onSelected(Integer value);
    }

    /** Told the index of the row chosen. */
    interface OnIndexSelected {
        void onSelected(int index);
    }

    public OptionDialog(Activity activity, String[] options, OnOptionSelectedListener listener) {
        this(activity, null, options, index -> listener.onSelected(options[index]));
    }

    public OptionDialog(Activity activity, Option<Integer>[] options, OnValueSelectedListener listener) {
        this(activity, null, textsOf(options), index -> listener.onSelected(options[index].data));
    }

    OptionDialog(Activity activity, String title, String[] texts, OnIndexSelected listener) {
        super(activity);
        setOwnerActivity(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_option);
        TextView titleTv = findViewById(R.id.option_title);
        if (title != null) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        }
        LinearLayout list = findViewById(R.id.option_list);
        for (int i = 0; i < texts.length; i++) {
            TextView row = new TextView(activity);
            row.setText(texts[i]);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(16);
            row.setTextColor(activity.getResources().getColor(R.color.title_def_fc));
            final int index = i;
            row.setOnClickListener(v -> {
                dismiss();
                listener.onSelected(index);
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(50)));
        }
        findViewById(R.id.option_cancel).setOnClickListener(v -> cancel());
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    static String[] textsOf(Option<?>[] options) {
        String[] texts = new String[options.length];
        for (int i = 0; i < options.length; i++) {
            texts[i] = options[i].text;
        }
        return texts;
    }
}

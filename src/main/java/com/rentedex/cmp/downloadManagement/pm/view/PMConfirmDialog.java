/*
 * Builds a confirm dialog whose texts are held in fields until onCreate puts them into the
 * pm_confirm_dialog layout, hiding an empty title or tip. Either button closes the dialog first
 * and then passes the stored extra data to the listener. tv_ok goes to onOKClick and any other
 * view to onCancel.
 */
package com.rentedex.cmp.downloadManagement.pm.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rentedex.cmp.downloadmanagment.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A question with OK and cancel: an optional title and tip over the content. The extra data set
 * with setExtData comes back to the listener with the answer.
 */
public class PMConfirmDialog extends Dialog implements View.OnClickListener {
    private final String mTitle;
    private final String mTip;
    private String mContent;
    private TextView mTvContent;
    /**
     * Never null: it starts empty, and setExtData swaps null for a new empty map, so listeners can
     * read it directly.
     */
    private Map<String, String> mExtData = new HashMap<>();
    private OnConfirmDialogListener mListener;

    public interface OnConfirmDialogListener {
        void onOKClick(View v, Map<String, String> extData);

        void onCancel(View v, Map<String, String> extData);
    }

    public PMConfirmDialog(Context context, String content) {
        // The empty title and tip leave those views hidden.
        this(context, "", "", content);
    }

    public PMConfirmDialog(Context context, String title, String content) {
        this(context, title, "", content);
    }

    public PMConfirmDialog(Context context, String title, String tip, String content) {
        super(context);
        mTitle = title;
        mTip = tip;
        mContent = content;
    }

    public void setOnConfirmDialogListener(OnConfirmDialogListener listener) {
        mListener = listener;
    }

    public void setExtData(Map<String, String> extData) {
        mExtData = extData == null ? new HashMap<String, String>() : extData;
    }

    /**
     * Before onCreate only the field is set, and onCreate shows it later.
     */
    public void setContent(String content) {
        mContent = content;
        if (mTvContent != null) {
            mTvContent.setText(content);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pm_confirm_dialog);
        showText(R.id.tv_title, mTitle);
        showText(R.id.tv_tip, mTip);
        mTvContent = findViewById(R.id.tv_content);
        mTvContent.setText(mContent);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    private void showText(int id, String text) {
        TextView view = findViewById(id);
        view.setText(text);
        // Null or empty text hides the view so it takes no space.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Closes before calling back, and closes even when no listener is set.
        dismiss();
        if (mListener == null) {
            return;
        }
        if (v.getId() == R.id.tv_ok) {
            // The listener gets the very map given to setExtData, not a copy.
            mListener.onOKClick(v, mExtData);
        } else {
            mListener.onCancel(v, mExtData);
        }
    }
}

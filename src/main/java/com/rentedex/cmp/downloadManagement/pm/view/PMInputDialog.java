/*
 * Serves as the base of the bookmark and page prompts. Subclasses set the title and whether input
 * is numeric, prefill through setText and setHint, and get the result through OnInputListener.
 * Text and hint given before the dialog is created are kept in fields and applied in onCreate.
 */
package com.rentedex.cmp.downloadManagement.pm.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.rentedex.cmp.downloadmanagment.R;

/**
 * A title over one text (or number) to type, with OK and cancel; OK with nothing typed does
 * nothing.
 */
public class PMInputDialog extends Dialog implements View.OnClickListener {
    private final String mTitle;
    private final boolean mNumber;
    /**
     * Kept non-null so that setSelection can use its length.
     */
    private String mText = "";
    private String mHint = "";
    private EditText mEtInput;
    private OnInputListener mOnInputListener;

    public interface OnInputListener {
        void onInput(String input);

        void onCancel();
    }

    public PMInputDialog(Context context, String title, boolean number) {
        super(context);
        mTitle = title;
        mNumber = number;
    }

    public void setOnInputListener(OnInputListener listener) {
        mOnInputListener = listener;
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        if (mEtInput != null) {
            mEtInput.setText(mText);
            // Puts the cursor after the text, so typing continues it.
            mEtInput.setSelection(mText.length());
        }
    }

    public void setHint(String hint) {
        mHint = hint;
        if (mEtInput != null) {
            mEtInput.setHint(hint);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pm_input_dialog);
        ((TextView) findViewById(R.id.tv_title)).setText(mTitle);
        mEtInput = findViewById(R.id.et_input);
        // Number-only keyboard; otherwise the layout's own input type stays.
        if (mNumber) {
            mEtInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // Reapplies the values set before creation, now that the field exists.
        setText(mText);
        setHint(mHint);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            // Surrounding spaces are cut, so input of only spaces counts as empty and leaves the
            // dialog open.
            String input = mEtInput.getText().toString().trim();
            if (TextUtils.isEmpty(input)) {
                return;
            }
            // Closes before the callback, so the listener runs after the dialog is gone.
            dismiss();
            if (mOnInputListener != null) {
                mOnInputListener.onInput(input);
            }
        } else {
            // Any other registered view, here cancel, closes the dialog and reports onCancel.
            dismiss();
            if (mOnInputListener != null) {
                mOnInputListener.onCancel();
            }
        }
    }
}

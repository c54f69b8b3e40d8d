/*
 * Wraps PMInputDialog as a plain-text prompt titled with the add-bookmark string, and turns its
 * two-method input callback into a one-argument OK callback.
 */
package com.rentedex.cmp.downloadManagement.pm.view;

import android.content.Context;

import com.rentedex.cmp.downloadmanagment.R;

/**
 * Names a new bookmark, offering a default name.
 */
public class PMBookMarkAddDialog extends PMInputDialog {
    public interface OnConfirmDialogListener {
        void onOKClick(String content);
    }

    public PMBookMarkAddDialog(Context context) {
        super(context, context.getString(R.string.pm_btn_add_book_mark), false);
    }

    /**
     * The name reaches the listener trimmed and never empty, because PMInputDialog ignores OK
     * while the field is blank. Cancel is dropped.
     */
    public void setOnConfirmDialogListener(final OnConfirmDialogListener listener) {
        setOnInputListener(new OnInputListener() {
            @Override
            public void onInput(String input) {
                listener.onOKClick(input);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Prefills the field and puts the cursor after the name.
     */
    public void setDefaultName(String name) {
        setText(name);
    }
}

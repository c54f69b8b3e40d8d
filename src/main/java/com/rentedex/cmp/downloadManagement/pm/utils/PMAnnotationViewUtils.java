package com.rentedex.cmp.downloadManagement.pm.utils;

import android.app.Activity;

import com.caltemex.showpdf.DJContentView;
import com.rentedex.cmp.downloadManagement.pm.view.PMInputDialog;
import com.rentedex.cmp.downloadmanagment.R;

/**
 * The reader's text annotation: a tap in annotation mode opens an editor for the note at that
 * place (named by its page and position, so a tap on the same place edits the same note); the
 * text is written into the document as that note's value.
 */
public class PMAnnotationViewUtils {
    private Activity mActivity;
    private DJContentView mContentView;
    private PMInputDialog mDialog;
    private OnEditListener mOnEditListener;

    public interface OnEditListener {
        void onEdit(String str, String key);

        void onCanceled(String key);
    }

    public void setOnEditListener(OnEditListener listener) {
        mOnEditListener = listener;
    }

    public void setupAnnotationEditView(Activity activity, DJContentView contentView) {
        mActivity = activity;
        mContentView = contentView;
    }

    public void startEdit(int page, int x, int y, int width, int height) {
        final String key = "pm_note_" + page + "_" + x + "_" + y + "_" + width + "_" + height;
        String text = PMDataUtils.isExistNode(mContentView, key) ? mContentView.getValueEx(key, 20, "", 0, "") : "";
        hide();
        mDialog = new PMInputDialog(mActivity, mActivity.getString(R.string.pm_btn_annotation), false);
        mDialog.setText(text);
        mDialog.setOnInputListener(new PMInputDialog.OnInputListener() {
            @Override
            public void onInput(String input) {
                mContentView.setValue(key, input);
                mContentView.freshClearPDF();
                if (mOnEditListener != null) {
                    mOnEditListener.onEdit(input, key);
                }
            }

            @Override
            public void onCancel() {
                if (mOnEditListener != null) {
                    mOnEditListener.onCanceled(key);
                }
            }
        });
        mDialog.show();
    }

    public void hide() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}

/*
 * Shows the annotated materials in its own side list panel, labelled by file name. It marks each
 * row whose file id equals the stored current id, which is read again whenever the panel redraws.
 * A tap closes the panel before telling the listener.
 */
package com.rentedex.cmp.downloadManagement.pm.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.rentedex.cmp.downloadManagement.pm.model.PMAttach;
import com.rentedex.cmp.downloadmanagment.R;

import java.util.List;

/**
 * The reader's list of the materials this user has annotated before; a tap opens one.
 */
public class PMHistoryAnnotationViewUtils {
    private final PMListPanel<PMAttach> mPanel = new PMListPanel<>();
    private OnAttachItemClickListener mListener;
    private String mCurrFileId;

    public interface OnAttachItemClickListener {
        void onAttachItemClick(PMAttach attach);
    }

    public void setOnAttachItemClickListener(OnAttachItemClickListener listener) {
        mListener = listener;
    }

    public void showAttachList(Activity activity, List<PMAttach> attaches, String currFileId) {
        mCurrFileId = currFileId;
        // A null list keeps the rows of the previous showing.
        mPanel.show(activity, activity.getString(R.string.pm_btn_history_annotation), attaches, new PMListPanel.Rows<PMAttach>() {
            @Override
            public CharSequence label(PMAttach item) {
                return item.getFilename();
            }

            @Override
            public boolean isCurrent(PMAttach item) {
                // Folders are not excluded here, unlike in the materials list; an empty current id
                // marks nothing.
                return !TextUtils.isEmpty(mCurrFileId) && mCurrFileId.equals(item.getFileId());
            }

            @Override
            public void onClick(PMAttach item) {
                // Hiding first means the listener opens the material with the panel already
                // closed.
                hide();
                if (mListener != null) {
                    mListener.onAttachItemClick(item);
                }
            }

            @Override
            public boolean onLongClick(PMAttach item) {
                return false;
            }
        });
    }

    public void setCurrAttachFileId(String fileId) {
        mCurrFileId = fileId;
        mPanel.refresh();
    }

    public void hide() {
        mPanel.hide();
    }
}

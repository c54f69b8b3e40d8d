/*
 * Feeds the meeting's materials into a side list panel. showAttachList shows them flat, while
 * showAttachTree flattens tree nodes into materials plus a parallel list of depths. Both clear the
 * depths first and then hand the materials to show, which copies them and supplies row callbacks.
 * Those callbacks indent each label by depth, mark the open material (never a folder) and pass
 * taps on materials to the listener. The open file id is kept here and read again each time the
 * panel redraws.
 */
package com.rentedex.cmp.downloadManagement.pm.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.rentedex.cmp.downloadManagement.pm.model.PMAttach;
import com.rentedex.cmp.downloadmanagment.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's list of the meeting's materials (a plain list, or the agenda tree with its folders
 * indented); a tap on a material asks the listener to open it.
 */
public class PMAttachListViewUtils {
    private final PMListPanel<PMAttach> mPanel = new PMListPanel<>();
    /**
     * Depths matched to mAttaches by index; it stays empty after showAttachList, so every row
     * there gets depth 0.
     */
    private final List<Integer> mLevels = new ArrayList<>();
    private final List<PMAttach> mAttaches = new ArrayList<>();
    private OnAttachItemClickListener mListener;
    private String mCurrFileId;

    public interface OnAttachItemClickListener {
        void onAttachItemClick(PMAttach attach);
    }

    public void setOnAttachItemClickListener(OnAttachItemClickListener listener) {
        mListener = listener;
    }

    public void showAttachList(Activity activity, List<PMAttach> attaches, String currFileId) {
        mLevels.clear();
        show(activity, attaches, currFileId);
    }

    /**
     * nodes must not be null, and each node's value must be a PMAttach or the cast fails.
     */
    public void showAttachTree(Activity activity, List<PMTreeDataParser.TreeNode> nodes, String currFileId) {
        mLevels.clear();
        List<PMAttach> attaches = new ArrayList<>();
        for (PMTreeDataParser.TreeNode node : nodes) {
            attaches.add((PMAttach) node.getValue());
            mLevels.add(node.getLevel());
        }
        show(activity, attaches, currFileId);
    }

    private void show(Activity activity, List<PMAttach> attaches, String currFileId) {
        mCurrFileId = currFileId;
        mAttaches.clear();
        // A null list shows an empty panel rather than the previous materials.
        if (attaches != null) {
            mAttaches.addAll(attaches);
        }
        mPanel.show(activity, activity.getString(R.string.pm_btn_attach_list), mAttaches, new PMListPanel.Rows<PMAttach>() {
            @Override
            public CharSequence label(PMAttach item) {
                // indexOf finds the first equal entry, and a position past the end of the depths
                // list gives depth 0. Example: a folder at depth 2 reads as eight spaces, then "▸
                // ", then its name.
                int index = mAttaches.indexOf(item);
                int level = index >= 0 && index < mLevels.size() ? mLevels.get(index) : 0;
                StringBuilder label = new StringBuilder();
                for (int i = 0; i < level; i++) {
                    label.append("    ");
                }
                return label.append(item.isDirectory() ? "▸ " : "").append(item.getFilename()).toString();
            }

            @Override
            public boolean isCurrent(PMAttach item) {
                // Folders are never marked, so the open file marks only its material row.
                return !item.isDirectory() && !TextUtils.isEmpty(mCurrFileId) && mCurrFileId.equals(item.getFileId());
            }

            @Override
            public void onClick(PMAttach item) {
                // Taps on folders do nothing, and a tap on a material leaves the panel open.
                if (!item.isDirectory() && mListener != null) {
                    mListener.onAttachItemClick(item);
                }
            }

            @Override
            public boolean onLongClick(PMAttach item) {
                return false;
            }
        });
    }

    /**
     * Only the marking changes; the rows stay as last shown.
     */
    public void setCurrAttachFileId(String fileId) {
        mCurrFileId = fileId;
        mPanel.refresh();
    }

    /**
     * Shows the materials again, their current states (the one open) included.
     */
    public void refreshData() {
        mPanel.refresh();
    }

    public void hide() {
        mPanel.hide();
    }
}

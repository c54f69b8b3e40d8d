/*
 * Shows the chapters in its own side list panel. Each label is indented four spaces per level
 * above 1, and nothing is marked current. A tap closes the panel before passing the chapter to the
 * listener given to the latest showOutline.
 */
package com.rentedex.cmp.downloadManagement.pm.utils;

import android.app.Activity;

import com.rentedex.cmp.downloadManagement.pm.model.PMChapter;
import com.rentedex.cmp.downloadmanagment.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's outline of the open document, indented by level; a tap goes to the chapter.
 */
public class PMOutlineViewUtils {
    private final PMListPanel<PMChapter> mPanel = new PMListPanel<>();

    public interface OutlineViewListener {
        void onOutlineItemClick(PMChapter chapter);
    }

    public void showOutline(Activity activity, List<PMChapter> chapters, final OutlineViewListener listener) {
        mPanel.show(activity, activity.getString(R.string.pm_btn_outline),
                chapters == null ? new ArrayList<PMChapter>() : chapters, new PMListPanel.Rows<PMChapter>() {
            @Override
            public CharSequence label(PMChapter item) {
                StringBuilder label = new StringBuilder();
                // Example: level 3 gives eight spaces, and level 1 or below gives none.
                for (int i = 1; i < item.getLevel(); i++) {
                    label.append("    ");
                }
                return label.append(item.getName()).toString();
            }

            @Override
            public boolean isCurrent(PMChapter item) {
                return false;
            }

            @Override
            public void onClick(PMChapter item) {
                hide();
                listener.onOutlineItemClick(item);
            }

            @Override
            public boolean onLongClick(PMChapter item) {
                return false;
            }
        });
    }

    public void hide() {
        mPanel.hide();
    }
}

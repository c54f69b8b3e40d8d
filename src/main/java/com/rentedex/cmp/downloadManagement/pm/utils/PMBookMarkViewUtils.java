/*
 * Hands the bookmarks to its own side list panel with row callbacks that label each one by name,
 * adding its creation date on a second line when it has one. Taps and long presses go straight to
 * the listener passed to the latest showBookMark, which must not be null.
 */
package com.rentedex.cmp.downloadManagement.pm.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.rentedex.cmp.downloadManagement.pm.model.PMBookMark;
import com.rentedex.cmp.downloadmanagment.R;

import java.util.List;

/**
 * The reader's bookmarks of the open material: a tap goes to one, a long press offers to delete
 * it.
 */
public class PMBookMarkViewUtils {
    private final PMListPanel<PMBookMark> mPanel = new PMListPanel<>();

    public interface OnBookMarkItemListener {
        void onBookMarkItemClick(PMBookMark bookMark);

        void onBookMarkDel(PMBookMark bookMark);
    }

    public void showBookMark(Activity activity, final OnBookMarkItemListener listener, List<PMBookMark> bookMarks) {
        mPanel.show(activity, activity.getString(R.string.pm_btn_all_book_mark), bookMarks, new PMListPanel.Rows<PMBookMark>() {
            @Override
            public CharSequence label(PMBookMark item) {
                return TextUtils.isEmpty(item.getCreateDateStr()) ? item.getName() : item.getName() + "\n" + item.getCreateDateStr();
            }

            @Override
            public boolean isCurrent(PMBookMark item) {
                return false;
            }

            @Override
            public void onClick(PMBookMark item) {
                listener.onBookMarkItemClick(item);
            }

            @Override
            public boolean onLongClick(PMBookMark item) {
                listener.onBookMarkDel(item);
                // Returning true consumes the long press, so it is not also taken as a tap.
                return true;
            }
        });
    }

    /**
     * A null list keeps the rows already shown.
     */
    public void updateData(List<PMBookMark> bookMarks) {
        mPanel.update(bookMarks);
    }

    public void hide() {
        mPanel.hide();
    }
}

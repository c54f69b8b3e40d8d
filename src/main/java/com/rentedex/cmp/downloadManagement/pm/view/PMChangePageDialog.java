/*
 * Reuses PMInputDialog with number-only input and checks the typed page against the count before
 * the listener sees it. setCurrentPage refreshes the count and the hint before each showing.
 */
package com.rentedex.cmp.downloadManagement.pm.view;

import android.app.Activity;

import com.rentedex.cmp.downloadManagement.pm.utils.PMViewUtils;
import com.rentedex.cmp.downloadmanagment.R;

/**
 * Asks for the page to go to (1 to the page count, as the user counts); the listener gets it
 * counted from 0, as the reader does.
 */
public class PMChangePageDialog extends PMInputDialog {
    private int mPageCount;

    public interface OnConfirmDialogListener {
        void onOKClick(int page);
    }

    public PMChangePageDialog(Activity activity, int pageCount) {
        super(activity, activity.getString(R.string.pm_btn_pagination), true);
        mPageCount = pageCount;
    }

    public void setOnConfirmDialogListener(final OnConfirmDialogListener listener) {
        setOnInputListener(new OnInputListener() {
            @Override
            public void onInput(String input) {
                // Text that doesn't parse as an int becomes 0, so it fails the range check below.
                // With 12 pages, "5" calls onOKClick(4), while "13", "0" or "abc" only show the
                // toast naming 12. PMInputDialog has already closed the dialog by the time this
                // runs.
                int page;
                try {
                    page = Integer.parseInt(input);
                } catch (NumberFormatException e) {
                    page = 0;
                }
                if (page < 1 || page > mPageCount) {
                    PMViewUtils.showCenterToast(getContext(), getContext().getString(R.string.pm_page_out_of_range, mPageCount));
                    return;
                }
                listener.onOKClick(page - 1);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * page counts from 0: page 4 of 12 clears the field and sets the hint to "5/12".
     */
    public void setCurrentPage(int page, int pageCount) {
        mPageCount = pageCount;
        setText("");
        setHint((page + 1) + "/" + pageCount);
    }
}

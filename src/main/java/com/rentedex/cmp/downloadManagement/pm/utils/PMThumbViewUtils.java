/*
 * Lists the open document's pages in its own side list panel. Row values are zero-based page
 * indexes labelled one-based, and the row equal to the view's current page is marked. A tap closes
 * the panel, moves the view to that page and redraws it.
 */
package com.rentedex.cmp.downloadManagement.pm.utils;

import android.app.Activity;

import com.caltemex.showpdf.DJContentView;
import com.rentedex.cmp.downloadmanagment.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's page list of the open document, the current page marked; a tap goes to the page.
 */
public class PMThumbViewUtils {
    private final PMListPanel<Integer> mPanel = new PMListPanel<>();
    private final List<Integer> mPages = new ArrayList<>();

    public void showThumb(final Activity activity, final DJContentView contentView) {
        // The index list is rebuilt only when the page count differs; a 12-page document gives
        // indexes 0 to 11, labelled 1 to 12.
        if (mPages.size() != contentView.getPageCount()) {
            mPages.clear();
            for (int page = 0; page < contentView.getPageCount(); page++) {
                mPages.add(page);
            }
        }
        mPanel.show(activity, activity.getString(R.string.pm_btn_thumb), mPages, new PMListPanel.Rows<Integer>() {
            @Override
            public CharSequence label(Integer item) {
                return activity.getString(R.string.pm_page_num, item + 1);
            }

            @Override
            public boolean isCurrent(Integer item) {
                return item == contentView.getCurrPage();
            }

            @Override
            public void onClick(Integer item) {
                hide();
                contentView.gotoPage(item);
                contentView.freshClearPDF();
            }

            @Override
            public boolean onLongClick(Integer item) {
                return false;
            }
        });
    }

    /**
     * Forgets the pages of the document that was open.
     */
    public void clearData() {
        mPages.clear();
        // Passing the emptied list rather than null empties the panel, and the next showThumb
        // rebuilds the pages for any document that has pages, since the count no longer matches.
        mPanel.update(mPages);
    }

    public void hide() {
        mPanel.hide();
    }
}

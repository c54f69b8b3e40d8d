/*
 * Builds one popup window on the first show and reuses it: a title view over a single-choice list.
 * Owners hand in rows and a Rows callback. The rows are copied into mItems, and refresh turns each
 * into a label from the callback, checks the rows the callback calls current, and maps list taps
 * and long presses back to mItems by position. mRows is replaced on every show, so clicks go to
 * the latest callbacks.
 */
package com.rentedex.cmp.downloadManagement.pm.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The side panel the reader's lists show in (materials, outline, bookmarks, pages): a title over a
 * list of rows, the current row marked, at the right of the screen.
 */
class PMListPanel<T> {
    interface Rows<T> {
        CharSequence label(T item);

        boolean isCurrent(T item);

        void onClick(T item);

        /** A long press; false when the row has nothing to offer. */
        boolean onLongClick(T item);
    }

    /**
     * The rows in list order; a list position indexes into it because refresh adds exactly one
     * label per item, in the same order.
     */
    private final List<T> mItems = new ArrayList<>();
    private PopupWindow mWindow;
    private ArrayAdapter<CharSequence> mAdapter;
    private ListView mListView;
    private Rows<T> mRows;

    void show(Activity activity, String title, List<T> items, Rows<T> rows) {
        mRows = rows;
        if (mWindow == null) {
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            TextView titleView = new TextView(activity);
            titleView.setTextSize(16);
            titleView.setTextColor(Color.BLACK);
            int padding = PMViewUtils.dip2px(activity, 12);
            titleView.setPadding(padding, padding, padding, padding);
            // The title is set only when the window is first built, so a later show with another
            // title keeps the first one.
            titleView.setText(title);
            root.addView(titleView);
            mListView = new ListView(activity);
            // Single choice with the activated row layout draws the checked row as marked. If
            // several rows are current, only the last one checked stays marked.
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_activated_1, new ArrayList<CharSequence>());
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mRows.onClick(mItems.get(position));
                }
            });
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    return mRows.onLongClick(mItems.get(position));
                }
            });
            root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The window is 300 dp wide, full height and focusable, and it is pinned below to the
            // top end of the activity's window.
            mWindow = new PopupWindow(root, PMViewUtils.dip2px(activity, 300), ViewGroup.LayoutParams.MATCH_PARENT, true);
            mWindow.setOutsideTouchable(true);
        }
        update(items);
        if (!mWindow.isShowing()) {
            mWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.END | Gravity.TOP, 0, 0);
        }
    }

    /**
     * Shows these rows (while the panel is open or for its next opening).
     */
    void update(List<T> items) {
        // A null list keeps the current rows. The identity check stops clear from emptying the
        // very list it would copy from.
        if (items != null && items != mItems) {
            mItems.clear();
            mItems.addAll(items);
        }
        refresh();
    }

    void refresh() {
        // Before the first show there is no list to fill; the rows wait in mItems until show
        // builds it.
        if (mAdapter == null) {
            return;
        }
        mAdapter.clear();
        // Clearing first drops the old mark, so a row that is no longer current is unmarked.
        mListView.clearChoices();
        for (int i = 0; i < mItems.size(); i++) {
            mAdapter.add(mRows.label(mItems.get(i)));
            if (mRows.isCurrent(mItems.get(i))) {
                mListView.setItemChecked(i, true);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    void hide() {
        if (mWindow != null && mWindow.isShowing()) {
            mWindow.dismiss();
        }
    }
}

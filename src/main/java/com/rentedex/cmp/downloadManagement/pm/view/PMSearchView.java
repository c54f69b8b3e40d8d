/*
 * Finds its children in onFinishInflate, so it must be inflated from a layout holding the search
 * field and the previous, next and close views. The keyboard's search action runs a first search,
 * and the previous and next views step through hits with the same trimmed key. Close reports to
 * the listener. show and hide toggle visibility, set the width for the orientation and handle
 * focus and the keyboard.
 */
package com.rentedex.cmp.downloadManagement.pm.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.downloadManagement.pm.utils.PMViewUtils;
import com.rentedex.cmp.downloadmanagment.R;

/**
 * The reader's word search bar: the search key typed, then the previous and next hit, and close.
 * The listener searches and answers the hit ("" for none).
 */
public class PMSearchView extends LinearLayout implements View.OnClickListener {
    private EditText mEtSearch;
    private OnSearchListener mOnSearchListener;

    public interface OnSearchListener {
        String onSearch(String text);

        String onSearchPre(String text);

        String onSearchNext(String text);

        void onClosed();
    }

    public PMSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEtSearch = findViewById(R.id.et_search);
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action with a non-blank key is consumed. Other actions return
                // false, so the editor handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && mOnSearchListener != null && hasKey()) {
                    mOnSearchListener.onSearch(key());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.tv_search_pre).setOnClickListener(this);
        findViewById(R.id.tv_search_next).setOnClickListener(this);
        findViewById(R.id.tv_search_close).setOnClickListener(this);
    }

    public void setOnSearchListener(OnSearchListener listener) {
        mOnSearchListener = listener;
    }

    /**
     * Trimmed, so "  abc " searches "abc" and spaces alone count as no key.
     */
    private String key() {
        return mEtSearch.getText().toString().trim();
    }

    private boolean hasKey() {
        return !TextUtils.isEmpty(key());
    }

    @Override
    public void onClick(View v) {
        // Without a listener, none of the three views does anything.
        if (mOnSearchListener == null) {
            return;
        }
        // Close works even with an empty field; previous and next need a key.
        if (v.getId() == R.id.tv_search_close) {
            mOnSearchListener.onClosed();
        } else if (hasKey()) {
            if (v.getId() == R.id.tv_search_pre) {
                mOnSearchListener.onSearchPre(key());
            } else {
                mOnSearchListener.onSearchNext(key());
            }
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        // The width is set on each show, since the orientation may have changed while the bar was
        // hidden.
        changeOrientation(PMViewUtils.isLandscape(getContext()));
        mEtSearch.requestFocus();
    }

    public void hide() {
        setVisibility(GONE);
        // Hides the keyboard the field may have opened; the service lookup can return null.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
        }
    }

    /**
     * Across the screen in portrait, a part of it in landscape.
     */
    public void changeOrientation(boolean landscape) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Null before the view is in a layout, and then nothing is changed.
        if (params != null) {
            // 420 dp converted at the display density, e.g. 840 px at density 2.0 (420×2+0.5,
            // rounded down).
            params.width = landscape ? PMViewUtils.dip2px(getContext(), 420) : ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
        }
    }
}

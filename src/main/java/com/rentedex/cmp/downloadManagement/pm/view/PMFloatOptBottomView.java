/*
 * Builds its children in code, left to right: previous topic, previous page, a seek bar taking the
 * free width, the page label, next page and next topic. Button clicks go straight to the listener
 * when one is set. The seek bar's progress is the page counted from 0. Every change, by the user
 * or by setPosition, relabels it, but the listener hears a new position only when a drag ends.
 */
package com.rentedex.cmp.downloadManagement.pm.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rentedex.cmp.downloadManagement.pm.utils.PMViewUtils;
import com.rentedex.cmp.downloadmanagment.R;

/**
 * The reader's floating bar: previous and next topic, previous and next page, and a slider over
 * the pages with "page/total".
 */
public class PMFloatOptBottomView extends LinearLayout {
    private final TextView mTvPreTopic;
    private final TextView mTvNextTopic;
    private final TextView mTvPage;
    private final SeekBar mSbPage;
    /**
     * The page count shown after the slash; it is 0 until setTotalPage.
     */
    private int mTotalPage;
    private OnOperateListener mOnOperateListener;

    public interface OnOperateListener {
        void onPrePage();

        void onNextPage();

        void onPreTopic();

        void onNextTopic();

        void onPositionChanged(int pageNum, int y);
    }

    public PMFloatOptBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mTvPreTopic = addButton(R.string.pm_btn_pre_topic);
        TextView prePage = addButton(R.string.pm_btn_pre_page);
        mSbPage = new SeekBar(context);
        addView(mSbPage, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Text resource 0 leaves the label empty until showPage fills it.
        mTvPage = addButton(0);
        TextView nextPage = addButton(R.string.pm_btn_next_page);
        mTvNextTopic = addButton(R.string.pm_btn_next_topic);
        mTvPreTopic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOperateListener != null) mOnOperateListener.onPreTopic();
            }
        });
        mTvNextTopic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOperateListener != null) mOnOperateListener.onNextTopic();
            }
        });
        prePage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOperateListener != null) mOnOperateListener.onPrePage();
            }
        });
        nextPage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOperateListener != null) mOnOperateListener.onNextPage();
            }
        });
        mSbPage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for changes made in code too, so the label follows setProgress calls as
                // well as drags.
                showPage(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reports the page counted from 0, with y as 0, once per drag rather than at each
                // step.
                if (mOnOperateListener != null) mOnOperateListener.onPositionChanged(seekBar.getProgress(), 0);
            }
        });
    }

    private TextView addButton(int textRes) {
        TextView button = new TextView(getContext());
        // 0 means no text, as for the page label.
        if (textRes != 0) {
            button.setText(textRes);
        }
        button.setTextColor(Color.WHITE);
        int padding = PMViewUtils.dip2px(getContext(), 8);
        button.setPadding(padding, padding, padding, padding);
        addView(button);
        return button;
    }

    public void setOnOperateListener(OnOperateListener listener) {
        mOnOperateListener = listener;
    }

    public void setTotalPage(int totalPage) {
        mTotalPage = totalPage;
        // Progress runs from 0 to total-1. Ten pages give a max of 9 and labels 1/10 to 10/10;
        // zero pages give a max of 0.
        mSbPage.setMax(Math.max(0, totalPage - 1));
        // Relabels with the new total even when the progress stays the same.
        showPage(mSbPage.getProgress());
    }

    /**
     * The page shown now (counted from 0) and the place on it.
     */
    public void setPosition(int pageNum, int y) {
        // This fires onProgressChanged only when the page differs, so the label is also set
        // directly below.
        mSbPage.setProgress(pageNum);
        showPage(pageNum);
    }

    private void showPage(int pageNum) {
        // With no pages the label reads "0/0" rather than "1/0". Otherwise page 3 (from 0) of 10
        // reads "4/10".
        mTvPage.setText((mTotalPage == 0 ? 0 : pageNum + 1) + "/" + mTotalPage);
    }

    public void setPreTopicVisible(boolean visible) {
        // GONE lets the remaining controls take the room.
        mTvPreTopic.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setNextTopicVisible(boolean visible) {
        mTvNextTopic.setVisibility(visible ? VISIBLE : GONE);
    }
}

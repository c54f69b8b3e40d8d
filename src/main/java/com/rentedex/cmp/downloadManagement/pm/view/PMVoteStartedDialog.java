/*
 * Shows a vote-started prompt with a suspend button and a vote button, and reports both buttons to
 * an OnConfirmDialogListener. Text can be set before or after the dialog is created: each setter
 * stores the string and also pushes it into its view when that view exists, and onCreate applies
 * whatever was stored. Outside touches and the back key do not close it, so from inside the dialog
 * only the suspend button dismisses it.
 */
package com.rentedex.cmp.downloadManagement.pm.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.downloadManagement.pm.model.PMVoteInfo;
import com.rentedex.cmp.downloadmanagment.R;

public class PMVoteStartedDialog extends Dialog implements View.OnClickListener {
    private String mContentText;
    private String mVoteText;
    private TextView mTvContent;
    private TextView mTvVote;
    private OnConfirmDialogListener mOnConfirmDialogListener;
    private PMVoteInfo mVoteInfo;

    public PMVoteStartedDialog(Context context) {
        super(context);
    }

    public PMVoteStartedDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PMVoteStartedDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setVoteInfo(PMVoteInfo voteInfo) {
        this.mVoteInfo = voteInfo;
    }

    public PMVoteInfo getVoteInfo() {
        return this.mVoteInfo;
    }

    public void setOnConfirmDialogListener(OnConfirmDialogListener onConfirmDialogListener) {
        this.mOnConfirmDialogListener = onConfirmDialogListener;
    }

    /**
     * Content is parsed as HTML. Before onCreate the TextView is still null, so the value is only
     * stored and rendered later by onCreate.
     */
    public void setContentText(String content) {
        mContentText = content;
        if (null != mTvContent) {
            mTvContent.setText(Html.fromHtml(content));
        }
    }
    /**
     * Unlike the content, the vote label is set as plain text.
     */
    public void setVoteText(String voteText) {
        mVoteText = voteText;
        if (null != mTvVote) {
            mTvVote.setText(voteText);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pm_vote_started_dialog);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.tv_suspend).setOnClickListener(this);
        mTvContent = findViewById(R.id.tv_content);
        // A null or empty stored text leaves the layout's default text in place.
        if (!TextUtils.isEmpty(mContentText)) {
            mTvContent.setText(Html.fromHtml(mContentText));
        }
        mTvVote = findViewById(R.id.tv_vote);
        mTvVote.setOnClickListener(this);
        if (!TextUtils.isEmpty(mVoteText)) {
            mTvVote.setText(mVoteText);
        }
        final ImageView imageView = findViewById(R.id.iv_tip);
        final LinearLayout linearLayout = findViewById(R.id.ll_top);
        // Position the tip image so it overlaps the bottom of the top area once its height is known
        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Height is 0 until layout has run, so the listener stays registered until a pass
                // where the image has a real height, then removes itself.
                if (imageView.getHeight() > 0) {
                    int topH = linearLayout.getHeight();
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                    // Lifts the image so 82/245 of its height overlaps the top area. With a top
                    // height of 300 and an image of 245, the margin is 300 - 245*82/245 = 218.
                    // Multiplying before dividing keeps integer precision.
                    layoutParams.topMargin = topH - imageView.getHeight() * 82 / 245;
                    imageView.setLayoutParams(layoutParams);
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                // Returning true lets the current frame draw whatever the height was.
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Suspend dismisses before notifying the listener. Vote leaves the dialog open, so closing
        // it after a vote is up to the listener.
        if (view.getId() == R.id.tv_suspend) {
            dismiss();
            if (null != mOnConfirmDialogListener)
                mOnConfirmDialogListener.onSuspendClick(view);
        } else if (view.getId() == R.id.tv_vote) {
            if (null != mOnConfirmDialogListener)
                mOnConfirmDialogListener.onVoteClick(view);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key makes the dialog impossible to cancel with it.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
    public interface OnConfirmDialogListener {
         void onVoteClick(View view);
         void onSuspendClick(View view);
    }



}

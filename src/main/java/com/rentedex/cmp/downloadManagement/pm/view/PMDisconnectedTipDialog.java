/*
 * Uses the confirm layout with title, tip and buttons hidden, leaving only the countdown text.
 * Each start resets the count to 30 and asks the communicate client to reconnect on a pool thread,
 * off the main thread. It then starts a once-a-second tick on the main looper. Stopping removes
 * the pending tick.
 */
package com.rentedex.cmp.downloadManagement.pm.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rentedex.cmp.downloadManagement.pm.communicate.PMCommunicateClient;
import com.rentedex.cmp.downloadManagement.pm.communicate.common.constant.Constants;
import com.rentedex.cmp.downloadmanagment.R;

/**
 * Shown when the meeting connection is lost during a sync: it reconnects and counts down; when the
 * time is up it closes and tells the listener whether the connection is back. Closed earlier (on
 * reconnection), it tells nothing.
 */
public class PMDisconnectedTipDialog extends Dialog {
    private static final int WAIT_SECONDS = 30;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnConfirmDialogListener mListener;
    private TextView mTvContent;
    private int mSecondsLeft;

    public interface OnConfirmDialogListener {
        void onTimeCompleted(boolean isConnected);
    }

    public PMDisconnectedTipDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    public void setOnConfirmDialogListener(OnConfirmDialogListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pm_confirm_dialog);
        findViewById(R.id.tv_title).setVisibility(View.GONE);
        findViewById(R.id.tv_tip).setVisibility(View.GONE);
        findViewById(R.id.ll_buttons).setVisibility(View.GONE);
        mTvContent = findViewById(R.id.tv_content);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset here rather than in the constructor, so showing the dialog again counts from 30
        // anew.
        mSecondsLeft = WAIT_SECONDS;
        Constants.CACHED_THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                PMCommunicateClient.getInstance().reConnect();
            }
        });
        // Posted without delay, so the text shows 30 at once.
        mHandler.post(mTick);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Without this, a dialog closed early would keep ticking and would still call the listener
        // when the count ran out.
        mHandler.removeCallbacks(mTick);
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mSecondsLeft <= 0) {
                dismiss();
                if (mListener != null) {
                    // The connection is read only now, at the end of the wait.
                    mListener.onTimeCompleted(PMCommunicateClient.getInstance().isConnected());
                }
                return;
            }
            // Shows the count, then lowers it. Ticks show 30 down to 1, and the tick after 1 finds
            // 0, about 30 s after the start.
            mTvContent.setText(getContext().getString(R.string.pm_disconnected_tip, mSecondsLeft--));
            mHandler.postDelayed(this, 1000);
        }
    };
}

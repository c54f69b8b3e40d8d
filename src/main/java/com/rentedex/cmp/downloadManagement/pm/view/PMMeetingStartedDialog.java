/*
 * Reuses the confirm layout, hiding the title, tip and cancel so only the fixed meeting-started
 * text and one sign button remain. That button closes the dialog and then passes the clicked view
 * to the listener.
 */
package com.rentedex.cmp.downloadManagement.pm.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rentedex.cmp.downloadmanagment.R;

/**
 * Tells that the meeting has started; its one button signs the user in to it. Back and outside
 * touches don't close it.
 */
public class PMMeetingStartedDialog extends Dialog {
    private OnConfirmDialogListener mListener;

    public interface OnConfirmDialogListener {
        void onOKClick(View view);
    }

    public PMMeetingStartedDialog(Context context) {
        super(context);
        // Set in the constructor, so it applies before the first show.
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
        findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.pm_meeting_started_tip);
        TextView ok = findViewById(R.id.tv_ok);
        ok.setText(R.string.pm_meeting_sign);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes even when no listener is set.
                dismiss();
                if (mListener != null) {
                    mListener.onOKClick(v);
                }
            }
        });
    }
}

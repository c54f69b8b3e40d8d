/*
 * Holds colour, width and finger writing in fields, which setData can change before or after
 * creation. showData mirrors them onto a radio group, a width seek bar and a check box. OK reads
 * the controls back and reports them; cancel closes without reporting.
 */
package com.rentedex.cmp.downloadManagement.pm.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.rentedex.cmp.downloadmanagment.R;

/**
 * The pen's settings: its colour (one of the offered ones, "#RRGGBB"), its width (1 to 40) and
 * whether a finger writes.
 */
public class PMPenAttriDialog extends Dialog implements View.OnClickListener {
    /**
     * Each button's tag holds its colour string, which is matched against and reported instead of
     * the button id.
     */
    private static final int[] COLOR_BUTTONS = {R.id.rb_color_black, R.id.rb_color_red, R.id.rb_color_blue, R.id.rb_color_green};
    /**
     * Defaults shown until setData is called. The colour must not be null, as showData calls
     * equalsIgnoreCase on it.
     */
    private String mColor = "#2B2B2B";
    private int mWidth = 16;
    private boolean mWriteEnable = true;
    private RadioGroup mRgColor;
    private SeekBar mSbWidth;
    private CheckBox mCbHandWrite;
    private OnConfirmDialogListener mListener;

    public interface OnConfirmDialogListener {
        void onOKClick(String color, int width, boolean writeEnable);
    }

    public PMPenAttriDialog(Context context) {
        super(context);
    }

    public void setOnConfirmDialogListener(OnConfirmDialogListener listener) {
        mListener = listener;
    }

    public void setData(String color, int width, boolean writeEnable) {
        mColor = color;
        mWidth = width;
        mWriteEnable = writeEnable;
        // The views exist only after onCreate; earlier calls wait for onCreate's own showData.
        if (mRgColor != null) {
            showData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pm_pen_attri_dialog);
        mRgColor = findViewById(R.id.rg_color);
        mSbWidth = findViewById(R.id.sb_width);
        mCbHandWrite = findViewById(R.id.cb_hand_write);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        showData();
    }

    private void showData() {
        // Clears first, so a colour that matches no tag leaves no button checked.
        mRgColor.clearCheck();
        for (int id : COLOR_BUTTONS) {
            if (mColor.equalsIgnoreCase(((RadioButton) findViewById(id)).getTag().toString())) {
                mRgColor.check(id);
            }
        }
        // The slider counts from 0: width 16 sets progress 15, and OK adds the 1 back.
        mSbWidth.setProgress(mWidth - 1);
        mCbHandWrite.setChecked(mWriteEnable);
    }

    @Override
    public void onClick(View v) {
        // Any click closes the dialog; only OK with a listener reports.
        dismiss();
        if (v.getId() == R.id.tv_ok && mListener != null) {
            int checked = mRgColor.getCheckedRadioButtonId();
            // With nothing checked, the colour from setData (or the default) goes back unchanged.
            String color = checked == -1 ? mColor : findViewById(checked).getTag().toString();
            mListener.onOKClick(color, mSbWidth.getProgress() + 1, mCbHandWrite.isChecked());
        }
    }
}

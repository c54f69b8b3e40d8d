/*
 * Inflates a new focusable popup on each show and fills its colour radio group, width seek bar and
 * finger check box from the given SharedPreferences. OK saves all three and calls the listener
 * only for values that differ from those read when the popup opened. Cancel only dismisses, so
 * nothing is saved.
 */
package com.rentedex.cmp.downloadManagement.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.rentedex.cmp.downloadmanagment.R;

/**
 * The signing pen's settings under the "more" button: colour, width (1 to 40) and finger writing,
 * kept in the signing's preferences ("penColorV1" as hex without '#', "penWidth",
 * "RADIOHANDWRITE"); OK stores them and tells the listener what changed.
 */
public class CaltemexSignSettingPopWindow {
    private final Activity mActivity;
    private final SharedPreferences mPreferences;

    public interface OnSignSettingPopListener {
        void onUseFingerChanged(boolean useFinger);

        void onPenWidthChanged(int width);

        void onPenColorChanged(String color);
    }

    public CaltemexSignSettingPopWindow(Activity activity, SharedPreferences preferences) {
        mActivity = activity;
        mPreferences = preferences;
    }

    public void show(View anchor, final OnSignSettingPopListener listener) {
        final View content = LayoutInflater.from(mActivity).inflate(R.layout.pm_pen_attri_dialog, null);
        final PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        final RadioGroup colors = content.findViewById(R.id.rg_color);
        final SeekBar width = content.findViewById(R.id.sb_width);
        final CheckBox finger = content.findViewById(R.id.cb_hand_write);
        // "FF0000" is the colour used when none is stored yet.
        final String color = mPreferences.getString("penColorV1", "FF0000");
        for (int i = 0; i < colors.getChildCount(); i++) {
            RadioButton button = (RadioButton) colors.getChildAt(i);
            // Button tags hold the colour with a leading '#' and the stored value has none, so '#'
            // is added before comparing, ignoring case. A stored colour that matches no button
            // leaves the group unchecked.
            if (("#" + color).equalsIgnoreCase(button.getTag().toString())) {
                colors.check(button.getId());
            }
        }
        final int penWidth = mPreferences.getInt("penWidth", 6);
        // Seek bar progress is the width minus one, so the default width 6 shows as progress 5.
        width.setProgress(penWidth - 1);
        final boolean useFinger = mPreferences.getBoolean("RADIOHANDWRITE", true);
        finger.setChecked(useFinger);
        content.findViewById(R.id.tv_cancel).setOnClickListener(v -> window.dismiss());
        content.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            window.dismiss();
            int checked = colors.getCheckedRadioButtonId();
            // With no button checked, the loaded colour is kept; otherwise the tag loses its '#',
            // so "#0000FF" is stored as "0000FF".
            String newColor = checked == -1 ? color : content.findViewById(checked).getTag().toString().substring(1);
            // All three values are written even when unchanged; apply saves them asynchronously.
            mPreferences.edit().putString("penColorV1", newColor).putInt("penWidth", width.getProgress() + 1)
                    .putBoolean("RADIOHANDWRITE", finger.isChecked()).apply();
            // Each value is compared with what was read when the popup opened, so the listener
            // hears only real changes.
            if (finger.isChecked() != useFinger) {
                listener.onUseFingerChanged(finger.isChecked());
            }
            if (width.getProgress() + 1 != penWidth) {
                listener.onPenWidthChanged(width.getProgress() + 1);
            }
            if (!newColor.equalsIgnoreCase(color)) {
                listener.onPenColorChanged(newColor);
            }
        });
        window.showAsDropDown(anchor);
    }
}

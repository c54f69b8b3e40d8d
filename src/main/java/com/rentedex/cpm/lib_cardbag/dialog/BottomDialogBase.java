package com.rentedex.cpm.lib_cardbag.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog across the bottom of the screen, of the given height in px.
 */
public class BottomDialogBase extends Dialog {

    public BottomDialogBase(Activity context, int height) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }
}

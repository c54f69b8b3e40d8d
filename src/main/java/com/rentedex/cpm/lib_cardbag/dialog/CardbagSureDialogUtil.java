package com.rentedex.cpm.lib_cardbag.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.rentedex.cpm.lib_cardbag.R;

/**
 * The card bag's confirm dialog.
 */
public class CardbagSureDialogUtil {

    /** Told only when the user confirms. */
    public interface SureDialogCallback {
        void sureCallback(boolean isSure);
    }

    /**
     * Shows msg with a confirm button and, if showCancel, a cancel button; cancelable lets a back
     * press or a tap outside close it.
     */
    public static void showMsgDialog(Activity activity, String msg, boolean showCancel, boolean cancelable, SureDialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.card_sure, (dialog, which) -> {
                    if (callback != null) {
                        callback.sureCallback(true);
                    }
                });
        if (showCancel) {
            builder.setNegativeButton(R.string.card_cancel, null);
        }
        builder.show();
    }
}

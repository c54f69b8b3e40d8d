package com.rentedex.cmp.m3_base.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;

import java.util.List;

/**
 * The app's common dialogs.
 */
public class CMPDialogUtil {
    /** A tap on a dialog's button (index: which). */
    public interface DilagOnClickButton {
        void buttonOnClick(Dialog dialog, int index);
    }

    /**
     * The entity's title and message with its buttons (the first the positive one); a tap tells
     * the listener the button's index and closes the dialog. Without buttons an OK button.
     */
    public static Dialog showAlertView(Activity activity, CMPDialogEntity entity, final DilagOnClickButton listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(entity.getTitle()).setMessage(entity.getMessage());
        List<String> titles = entity.getButtonTitles();
        String[] buttons = titles == null || titles.isEmpty() ? new String[]{activity.getString(android.R.string.ok)} : titles.toArray(new String[0]);
        DialogInterface.OnClickListener click = (dialog, which) -> {
            int index = which == DialogInterface.BUTTON_POSITIVE ? 0 : which == DialogInterface.BUTTON_NEGATIVE ? 1 : 2;
            if (listener != null) {
                listener.buttonOnClick((Dialog) dialog, index);
            }
            dialog.dismiss();
        };
        builder.setPositiveButton(buttons[0], click);
        if (buttons.length > 1) {
            builder.setNegativeButton(buttons[1], click);
        }
        if (buttons.length > 2) {
            builder.setNeutralButton(buttons[2], click);
        }
        return builder.show();
    }

    /** A spinning "please wait" dialog that the user cannot cancel; the caller dismisses it. */
    public static Dialog showProgressDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /** The "please wait" dialog with a message. */
    public static Dialog showProgressDialog(Activity activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /** Shows the message; when autoDismiss, the dialog closes by itself after durationMillis. */
    public static Dialog showSuccessDialog(Context context, String message, boolean autoDismiss, long durationMillis) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message).create();
        dialog.show();
        if (autoDismiss) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }, durationMillis);
        }
        return dialog;
    }
}

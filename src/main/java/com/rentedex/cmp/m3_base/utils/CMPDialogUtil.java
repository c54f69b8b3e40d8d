package com.rentedex.cmp.m3_base.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rentedex.cmp.m3_base.R;
import com.rentedex.cmp.common.view.ordereddialog.OrderedMaterialDialog;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.view.RotateProgressBar;

import java.util.List;

/**
 * The app's common dialogs.
 */
public class CMPDialogUtil {
    /** A tap on a dialog's button (index: which). */
    public interface DilagOnClickButton {
        void buttonOnClick(Dialog dialog, int index);

        /** The dialog closed. */
        default void dismiss() {
        }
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
        if (listener != null) {
            builder.setOnDismissListener(dialog -> listener.dismiss());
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

    /** The "please wait" dialog with a message, which back may cancel when cancelable. */
    public static Dialog showProgressDialog(Activity activity, String message, boolean cancelable) {
        Dialog dialog = showProgressDialog(activity, message);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** The "please wait" dialog, which back may cancel when cancelable. */
    public static Dialog showProgressDialog(Activity activity, boolean cancelable) {
        Dialog dialog = showProgressDialog(activity);
        dialog.setCancelable(cancelable);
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

    /** showAlertView, which back and outside taps close only when cancelable. */
    public static Dialog showAlertView(Activity activity, CMPDialogEntity entity, boolean cancelable, DilagOnClickButton listener) {
        Dialog dialog = showAlertView(activity, entity, listener);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    /**
     * The entity's alert as a dialog of the ordered-dialog queue, not yet shown: its buttons (the
     * first the positive one) tell the listener their index, and it tells when the dialog closed.
     */
    public static OrderedMaterialDialog getOrderedAlertView(Activity activity, CMPDialogEntity entity, final DilagOnClickButton listener) {
        List<String> titles = entity.getButtonTitles();
        String[] buttons = titles == null || titles.isEmpty() ? new String[]{activity.getString(android.R.string.ok)} : titles.toArray(new String[0]);
        OrderedMaterialDialog.Builder builder = new OrderedMaterialDialog.Builder(activity);
        if (entity.getTitle() != null) {
            builder.title(entity.getTitle());
        }
        builder.content(entity.getMessage() == null ? "" : entity.getMessage()).positiveText(buttons[0]);
        if (buttons.length > 1) {
            builder.negativeText(buttons[1]);
        }
        if (buttons.length > 2) {
            builder.neutralText(buttons[2]);
        }
        builder.onAny((dialog, which) -> {
            if (listener != null) {
                listener.buttonOnClick(dialog, which == DialogAction.POSITIVE ? 0 : which == DialogAction.NEGATIVE ? 1 : 2);
            }
        });
        if (listener != null) {
            builder.dismissListener(dialog -> listener.dismiss());
        }
        return builder.build();
    }

    /** The ended-session alert: its message and one button, which calls back; it can't be cancelled. */
    public static Dialog showSessionAlertView(Activity activity, CMPDialogEntity entity, MaterialDialog.SingleButtonCallback callback) {
        List<String> titles = entity.getButtonTitles();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .content(entity.getMessage() == null ? "" : entity.getMessage())
                .positiveText(titles == null || titles.isEmpty() ? activity.getString(android.R.string.ok) : titles.get(0))
                .onPositive(callback).cancelable(false).canceledOnTouchOutside(false);
        if (entity.getTitle() != null) {
            builder.title(entity.getTitle());
        }
        return builder.show();
    }

    /** The spinning "please wait" dialog of the given look, which back may cancel when cancelable. */
    public static Dialog showProgressDialog(Activity activity, String message, boolean cancelable, RotateProgressBar.TYPE type) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rotate_progress);
        TextView messageTv = dialog.findViewById(R.id.tv_rotate_progress);
        messageTv.setText(message);
        messageTv.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static Dialog showProgressDialog(Activity activity, String message, RotateProgressBar.TYPE type) {
        return showProgressDialog(activity, message, false, type);
    }

    public static Dialog showProgressDialog(Activity activity, RotateProgressBar.TYPE type) {
        return showProgressDialog(activity, null, false, type);
    }
}

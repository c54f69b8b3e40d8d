package com.rentedex.cmp.utiles;

import android.app.Activity;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;

/** One-button material dialogs. */
public class MaterialDialogUtils {

    /** Shows title (optional) and content; onPositive for the button, onCancel for back or outside. */
    public static MaterialDialog showDialog(Activity activity, String title, String content, String positive,
                                            MaterialDialog.SingleButtonCallback onPositive, DialogInterface.OnCancelListener onCancel) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity).content(content).positiveText(positive)
                .onPositive(onPositive).cancelListener(onCancel);
        if (title != null) {
            builder.title(title);
        }
        return builder.show();
    }
}

/*
 * A non-cancelable dialog whose message is the default failure text unless setContent replaced it.
 * Its positive button opens the app's details page in system settings.
 */
package com.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.rentedex.cmp.R;

/**
 * Tells the user that a permission is missing and offers the app's system settings page.
 */
public class SettingDialog {

    private final Context context;
    private String content;

    SettingDialog(Context context) {
        this.context = context;
        // The default text is read from resources when the dialog is made.
        this.content = context.getString(R.string.permission_message_permission_failed);
    }

    public SettingDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public void show() {
        // Back can't close it. The user picks settings or cancel, and cancel only closes the
        // dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.permission_title_permission_failed)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(R.string.permission_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package:" URI names this app, so the settings page opens on its own
                        // details.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + context.getPackageName()));
                        // A new task is needed when the context is not an activity. Nothing comes
                        // back from the settings page, so callers check the grants again
                        // afterwards.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.permission_cancel, null)
                .show();
    }
}

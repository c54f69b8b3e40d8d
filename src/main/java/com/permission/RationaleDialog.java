/*
 * Shows a fixed title and message from resources, with two buttons that hand the user's choice to
 * the Rationale it was given.
 */
package com.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.rentedex.cmp.R;

/**
 * Explains a permission request before it is asked again; the user goes on with it or drops it.
 */
public class RationaleDialog {

    private final Context context;
    private final Rationale rationale;

    /**
     * Made through AndPermission.rationaleDialog. A RationaleListener can pass on the Rationale it
     * receives.
     */
    RationaleDialog(Context context, Rationale rationale) {
        this.context = context;
        this.rationale = rationale;
    }

    public void show() {
        // Not cancelable, so back can't close it. The dialog ends only through one of its buttons.
        new AlertDialog.Builder(context)
                .setTitle(R.string.permission_title_permission_rationale)
                .setMessage(R.string.permission_message_permission_rationale)
                .setCancelable(false)
                .setPositiveButton(R.string.permission_resume, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With the Rationale from Request.start, this asks the system for the
                        // denied permissions.
                        rationale.resume();
                    }
                })
                .setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With Request's Rationale, this reports the current state, so the
                        // listener hears onFailed.
                        rationale.cancel();
                    }
                })
                .show();
    }
}

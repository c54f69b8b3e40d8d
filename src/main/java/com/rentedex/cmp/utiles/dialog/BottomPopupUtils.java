/*
 * Builds a bottom sheet from the dialog_bottom_popup layout and wires its four rows to the given
 * url: open it in a viewer app, copy it to the clipboard, share it as plain text, or cancel. Each
 * row closes the sheet before acting, so the caller's dismiss listener runs for every choice.
 */
package com.rentedex.cmp.utiles.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.view.ViewGroup;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.ToastCommonUtil;

/** A web page's share menu from the bottom: open in the browser, copy the link, share the link. */
public class BottomPopupUtils {

    public void openDialogChorme(Activity activity, int width, String url, DialogInterface.OnDismissListener onDismiss) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_bottom_popup, null);
        view.findViewById(R.id.tv_popup_browser).setOnClickListener(v -> {
            dialog.dismiss();
            try {
                // With no app able to view the url, startActivity throws, and the exception's
                // message is shown as a toast instead.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                ToastCommonUtil.showToast(activity, e.getMessage());
            }
        });
        view.findViewById(R.id.tv_popup_copy).setOnClickListener(v -> {
            dialog.dismiss();
            ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("url", url));
            // The clip's label is "url", and its text is the url itself.
            ToastCommonUtil.showToast(activity, activity.getString(R.string.popup_copied));
        });
        view.findViewById(R.id.tv_popup_share).setOnClickListener(v -> {
            dialog.dismiss();
            // Sent as plain text in EXTRA_TEXT; the chooser below gets a null title.
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
            activity.startActivity(Intent.createChooser(share, null));
        });
        view.findViewById(R.id.tv_popup_cancel).setOnClickListener(v -> dialog.dismiss());
        // A width of 0 or less makes the content fill the sheet's width; the height wraps the
        // rows.
        dialog.setContentView(view, new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs whenever the sheet closes, including through each row's own dismiss call.
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }
}

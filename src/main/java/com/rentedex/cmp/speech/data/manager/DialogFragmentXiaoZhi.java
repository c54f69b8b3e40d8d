package com.rentedex.cmp.speech.data.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The assistant's smart messages, one after another in a dialog on the main screen.
 */
public class DialogFragmentXiaoZhi extends DialogFragment {
    public static final String SHOW_LOADNING = "showLoading";
    private static final DialogFragmentXiaoZhi instance = new DialogFragmentXiaoZhi();
    private static final List<Object> messages = new ArrayList<>();
    private Activity activity;
    private OrderedDialogWrapper.OnDismissListener dismissListener;

    public static DialogFragmentXiaoZhi getInstence(String type, List<Object> list) {
        setLastMessageList(list);
        return instance;
    }

    /** The messages to show now, replacing those shown. */
    public static void setLastMessageList(List<Object> list) {
        synchronized (messages) {
            messages.clear();
            messages.addAll(list);
        }
    }

    public DialogFragmentXiaoZhi setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /** Told when the dialog closes, so the ordered-dialog queue moves on. */
    public DialogFragmentXiaoZhi setDismissListener(OrderedDialogWrapper.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) dismissListener.notifyDismiss();
        dismissListener = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The screen is going away for good or being recreated: do not hold on to it.
        if (activity != null && (activity.isFinishing() || activity.isChangingConfigurations())) {
            activity = null;
        }
    }

    /** Shows the messages unless the dialog is up already or the screen is gone. */
    public void logicShow() {
        if (activity == null || activity.isFinishing() || isAdded()) return;
        show(activity.getFragmentManager(), "xiaozhi");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<String> texts = new ArrayList<>();
        synchronized (messages) {
            for (Object message : messages) texts.add(String.valueOf(message));
        }
        return new AlertDialog.Builder(getActivity())
                .setMessage(TextUtils.join("\n\n", texts))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

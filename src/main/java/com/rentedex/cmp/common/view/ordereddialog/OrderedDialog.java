package com.rentedex.cmp.common.view.ordereddialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * A dialog that show(order) puts in the ordered-dialog queue of its activity; show() shows it at
 * once.
 */
public class OrderedDialog extends Dialog {
    private OrderedDialogShowUtil.Entry entry;

    public OrderedDialog(Context context, int themeResId) {
        super(context, themeResId);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    public void show(int order) {
        entry = OrderedDialogShowUtil.enqueue(this, order, false, null);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (entry != null) {
            OrderedDialogShowUtil.INSTANCE.release(entry);
            entry = null;
        }
    }
}

/*
 * A MaterialDialog that joins the shared ordered-dialog queue. show(order) enqueues it, the queue
 * calls the plain show when its turn comes, and dismiss hands the turn to the next waiting entry.
 * The Builder exists so that build() returns this subclass.
 */
package com.rentedex.cmp.common.view.ordereddialog;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

/** A material dialog that show(order) puts in the ordered-dialog queue of its activity. */
public class OrderedMaterialDialog extends MaterialDialog {
    private OrderedDialogWrapper.ShowJudge showJudge;
    private OrderedDialogShowUtil.Entry entry;

    protected OrderedMaterialDialog(Builder builder) {
        super(builder);
        // The queue binds each dialog to its owner activity. With a context that is not an
        // Activity the owner stays null, and the queue drops the request without showing it.
        if (builder.getContext() instanceof Activity) {
            setOwnerActivity((Activity) builder.getContext());
        }
    }

    /**
     * Read when show(order) enqueues, so set it before that; the queue asks it each time it picks
     * the next entry.
     */
    public void setShowJudge(OrderedDialogWrapper.ShowJudge showJudge) {
        this.showJudge = showJudge;
    }

    public void show(int order) {
        show(order, false);
    }

    /** unique: dropped when a dialog of the same order already shows or waits. */
    public void show(int order, boolean unique) {
        entry = OrderedDialogShowUtil.enqueue(this, order, unique, showJudge);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Only an enqueued dialog gives up a place. Clearing entry keeps a second dismiss from
        // releasing it again.
        if (entry != null) {
            OrderedDialogShowUtil.INSTANCE.release(entry);
            entry = null;
        }
    }

    /** Builds an OrderedMaterialDialog; the setters callers chain first keep this type. */
    public static class Builder extends MaterialDialog.Builder {
        public Builder(@NonNull Context context) {
            super(context);
        }

        /**
         * Each override calls the base setter and returns this. Other inherited setters are typed
         * to return the base builder, so chain these first to keep this type.
         */
        @Override
        public Builder title(@NonNull CharSequence title) {
            super.title(title);
            return this;
        }

        @Override
        public Builder titleGravity(@NonNull GravityEnum gravity) {
            super.titleGravity(gravity);
            return this;
        }

        @Override
        public Builder cancelable(boolean cancelable) {
            super.cancelable(cancelable);
            return this;
        }

        @Override
        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            super.canceledOnTouchOutside(canceledOnTouchOutside);
            return this;
        }

        @Override
        public OrderedMaterialDialog build() {
            return new OrderedMaterialDialog(this);
        }
    }
}

package com.rentedex.cmp.common.view.ordereddialog;

import android.app.Activity;

/**
 * Puts something that is no dialog (a page, a guide) in the ordered-dialog queue: the listener
 * is told when its turn comes and tells back when it closed.
 */
public class OrderedDialogWrapper {
    /** The queue, for the judges that look at it. */
    public static final OrderedDialogShowUtil instance = OrderedDialogShowUtil.INSTANCE;

    /** Told by the shown page that it closed. */
    public interface OnDismissListener {
        void notifyDismiss();
    }

    /** Told to show; it calls the listener's notifyDismiss once what it showed has closed. */
    public interface OnShowCommandListener {
        void onShow(OnDismissListener dismissListener);
    }

    /** Asked, each time the queue moves, whether the request may show now. */
    public interface ShowJudge {
        boolean couldShow();
    }

    private final int type;
    private final boolean bindActivity;
    private final boolean unique;
    private Activity activity;
    private OnShowCommandListener onShowCommandListener;
    private ShowJudge showJudge;

    public OrderedDialogWrapper(int type) {
        this(type, false, false);
    }

    /**
     * @param bindActivity dropped when the activity closes or its queue is cleared
     * @param unique       dropped when one of the same type already shows or waits
     */
    public OrderedDialogWrapper(int type, boolean bindActivity, boolean unique) {
        this.type = type;
        this.bindActivity = bindActivity;
        this.unique = unique;
    }

    public OrderedDialogWrapper setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public OrderedDialogWrapper setOnShowCommandListener(OnShowCommandListener listener) {
        this.onShowCommandListener = listener;
        return this;
    }

    public OrderedDialogWrapper setShowJudge(ShowJudge showJudge) {
        this.showJudge = showJudge;
        return this;
    }

    public void show() {
        OrderedDialogShowUtil.Entry entry = new OrderedDialogShowUtil.Entry(type, activity, bindActivity, showJudge);
        entry.show = () -> onShowCommandListener.onShow(() -> instance.release(entry));
        instance.request(entry, unique);
    }
}

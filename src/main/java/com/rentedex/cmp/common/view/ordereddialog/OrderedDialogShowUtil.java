package com.rentedex.cmp.common.view.ordereddialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The queue of ordered dialogs and pages: one shows at a time; when it closes, the waiting one
 * with the highest order whose judge allows it shows next. A dialog bound to a screen is dropped
 * when that screen closes.
 */
public class OrderedDialogShowUtil {
    static final OrderedDialogShowUtil INSTANCE = new OrderedDialogShowUtil();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** One request: its order, its screen, and how to show it. */
    static class Entry {
        final int order;
        final Activity activity;
        final boolean bound;
        final OrderedDialogWrapper.ShowJudge judge;
        Runnable show;

        Entry(int order, Activity activity, boolean bound, OrderedDialogWrapper.ShowJudge judge) {
            this.order = order;
            this.activity = activity;
            this.bound = bound;
            this.judge = judge;
        }
    }

    private final List<Entry> waiting = new ArrayList<>();
    private Entry current;

    private OrderedDialogShowUtil() {
    }

    /** A screen starts afresh: forgets the dialogs of the screens, waiting or showing. */
    public static void clear(Activity activity) {
        INSTANCE.onMain(() -> {
            Iterator<Entry> it = INSTANCE.waiting.iterator();
            while (it.hasNext()) {
                if (it.next().bound) {
                    it.remove();
                }
            }
            if (INSTANCE.current != null && INSTANCE.current.bound) {
                INSTANCE.current = null;
            }
        });
    }

    /** Tries the waiting dialogs again, e.g. once the screen is back or an update ended. */
    public static void refresh(Activity activity) {
        INSTANCE.onMain(INSTANCE::next);
    }

    /** Whether the dialog showing now has this order. */
    public boolean isCurrentTypeShowing(int type) {
        return current != null && current.order == type;
    }

    /** Whether a dialog of this order shows or waits and ranks at least as high as than. */
    public boolean isAlertPriorityEnough(int type, int than) {
        if (type < than) {
            return false;
        }
        if (isCurrentTypeShowing(type)) {
            return true;
        }
        for (Entry e : waiting) {
            if (e.order == type) {
                return true;
            }
        }
        return false;
    }

    /** Queues a dialog; unique drops it when one of the same order already shows or waits. */
    static Entry enqueue(Dialog dialog, int order, boolean unique, OrderedDialogWrapper.ShowJudge judge) {
        Entry entry = new Entry(order, dialog.getOwnerActivity(), true, judge);
        entry.show = () -> {
            dialog.show();
            if (!dialog.isShowing()) {
                INSTANCE.release(entry);
            }
        };
        INSTANCE.request(entry, unique);
        return entry;
    }

    void request(Entry entry, boolean unique) {
        onMain(() -> {
            if (unique && isAlertPriorityEnough(entry.order, entry.order)) {
                return;
            }
            waiting.add(entry);
            next();
        });
    }

    /** The entry closed (or no longer wants to show): the next one may show. */
    void release(Entry entry) {
        onMain(() -> {
            waiting.remove(entry);
            if (current == entry) {
                current = null;
                next();
            }
        });
    }

    private void next() {
        if (current != null && current.bound && isGone(current.activity)) {
            current = null;
        }
        if (current != null) {
            return;
        }
        Entry best = null;
        Iterator<Entry> it = waiting.iterator();
        while (it.hasNext()) {
            Entry e = it.next();
            if (e.bound && isGone(e.activity)) {
                it.remove();
            } else if ((best == null || e.order > best.order) && (e.judge == null || e.judge.couldShow())) {
                best = e;
            }
        }
        if (best != null) {
            waiting.remove(best);
            current = best;
            best.show.run();
        }
    }

    private static boolean isGone(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    private void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN.post(action);
        }
    }
}

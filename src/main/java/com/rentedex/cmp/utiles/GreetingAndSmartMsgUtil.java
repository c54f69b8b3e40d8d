/*
 * A process-wide queue of pending messages, shown one at a time as full-screen pages. addMsg
 * enqueues a message. showMsgPage takes at most one message and opens it only when no message page
 * is showing. The page type depends on the message text. isPageShow turns true when the ordered
 * dialog wrapper runs its show command. Callers must call currentMsgPageIsClose after the page
 * closes before the next showMsgPage can open anything.
 */
package com.rentedex.cmp.utiles;

import android.content.Context;
import android.content.Intent;

import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogWrapper;
import com.rentedex.cmp.speech.ui.activity.SpeechSmartMessageActivity;
import com.rentedex.cmp.ui.ImportantMsgActivity;
import com.rentedex.uc.AppContext;

import java.util.concurrent.LinkedBlockingQueue;

public class GreetingAndSmartMsgUtil {
    /**
     * An unbounded, thread-safe queue. Entries can be any object, and their toString text is what
     * the page receives.
     */
    private LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<>();
    private boolean isPageShow = false;
    private Context context;

    private GreetingAndSmartMsgUtil() {

    }

    /**
     * The holder idiom creates the instance on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final GreetingAndSmartMsgUtil INSTANCE = new GreetingAndSmartMsgUtil();
    }

    public static GreetingAndSmartMsgUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void addMsg(Object obj) {
        queue.add(obj);
    }

    public void currentMsgPageIsClose() {
        isPageShow = false;
    }

    public void showMsgPage(final Context context) {
        // The message is polled here, before the wrapper decides to show it, so it has left the
        // queue even if the show command runs later.
        if (queue.size() > 0 && !isPageShow) {
            final Object obj = queue.poll();
            // A message whose text contains "greetingId" goes to ImportantMsgActivity. Any other
            // non-null message goes to SpeechSmartMessageActivity.
            if (obj != null && obj.toString().contains("greetingId")) {
                final Intent it = new Intent();
                // NEW_TASK lets the start succeed when the given context is not an activity.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setClass(context, ImportantMsgActivity.class);
                it.putExtra("important_msg", obj.toString());
                new OrderedDialogWrapper(9993, false, false)
                        .setActivity(AppContext.getInstance().getTopActivity())
                        .setOnShowCommandListener(listener -> {
                            ImportantMsgActivity.Companion.addDismissListener(listener);
                            context.startActivity(it);
                            isPageShow = true;
                        })
                        .show();

            } else if (obj != null) {
                final Intent it = new Intent();
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setClass(context, SpeechSmartMessageActivity.class);
                it.putExtra("intelligent_message", obj.toString());
                new OrderedDialogWrapper(9992, false, false)
                        .setActivity(AppContext.getInstance().getTopActivity())
                        .setOnShowCommandListener(listener -> {
                            SpeechSmartMessageActivity.addDismissListener(listener);
                            context.startActivity(it);
                            isPageShow = true;
                        }).show();
            }
        }
    }
}

/*
 * Keeps a static list of listeners and passes each received group notification message to all of
 * them in registration order; other messages are ignored.
 */
package com.rentedex.rongyun.utile;

import com.rentedex.rongyun.listener.GroupNotifacationListener;

import io.rong.imlib.model.Message;
import io.rong.message.GroupNotificationMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each received group notification to the listeners (the open chat pages).
 */
public class GroupMessageUtile {
    /**
     * Copy-on-write lets a listener add or remove itself during onReceived without a
     * ConcurrentModificationException; the loop sees the list as it was when the loop began.
     */
    private static final List<GroupNotifacationListener> listeners = new CopyOnWriteArrayList<>();

    public static void addGroupNotifacationListener(GroupNotifacationListener listener) {
        // Registering the same listener twice has no effect; equality decides.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeGroupNotifacationListener(GroupNotifacationListener listener) {
        listeners.remove(listener);
    }

    public static void onReceived(Message message) {
        if (message.getContent() instanceof GroupNotificationMessage) {
            for (GroupNotifacationListener listener : listeners) {
                listener.onReceived(message);
            }
        }
    }
}

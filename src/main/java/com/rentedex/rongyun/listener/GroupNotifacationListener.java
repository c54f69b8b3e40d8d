package com.rentedex.rongyun.listener;

import io.rong.imlib.model.Message;

/**
 * Told of each received group notification (see GroupMessageUtile).
 */
public interface GroupNotifacationListener {
    void onReceived(Message message);
}

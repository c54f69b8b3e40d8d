package com.rentedex.rongyun.eventbus;

import com.rentedex.cmp.ui.main.conversation.dao.Rongtest;

import io.rong.imkit.model.Event;
import io.rong.imlib.model.Message;

/**
 * Keeps the message list in step with what the IM kit does outside a chat page: messages sent or
 * inserted, deleted, or a chat's history cleared.
 */
public class CMPRongEventbusHandler {
    public void onEventMainThread(Message message) {
        Rongtest.loadRongMessage(message);
    }

    public void onEventMainThread(Event.MessageDeleteEvent event) {
        Rongtest.loadRongMessageFromRongList(null);
    }

    public void onEventMainThread(Event.MessagesClearEvent event) {
        Rongtest.clearConversationLastMessage(event.getTargetId());
    }
}

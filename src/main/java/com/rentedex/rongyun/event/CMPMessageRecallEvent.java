package com.rentedex.rongyun.event;

import io.rong.imlib.model.Message;

/**
 * Posted on the IM event bus when a message was recalled; carries the recalled message.
 */
public class CMPMessageRecallEvent {
    private final Message message;

    public CMPMessageRecallEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}

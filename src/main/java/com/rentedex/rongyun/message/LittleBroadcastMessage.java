/*
 * Reads a little broadcast's type, title and content straight from its kept JSON on each call.
 * Decoding and encoding are left to JsonContentMessage.
 */
package com.rentedex.rongyun.message;

import io.rong.imlib.MessageTag;

/**
 * A little broadcast: "broadcastType", "title" and "content".
 */
@MessageTag(value = "CMP:LittleBroadcastMsg", flag = MessageTag.ISCOUNTED)
public class LittleBroadcastMessage extends JsonContentMessage {
    public LittleBroadcastMessage(byte[] data) {
        super(data);
    }

    public String getBroadcastType() {
        return get("broadcastType");
    }

    public String getTitle() {
        return get("title");
    }

    public String getContent() {
        return get("content");
    }
}

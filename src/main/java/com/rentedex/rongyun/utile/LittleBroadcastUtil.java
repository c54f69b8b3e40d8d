package com.rentedex.rongyun.utile;

import com.rentedex.rongyun.message.LittleBroadcastMessage;

import io.rong.imlib.model.Message;

/**
 * Little broadcasts arrive as their own message type; the message list does not load them as chats.
 */
public class LittleBroadcastUtil {
    /** True when the message is a little broadcast. */
    public static boolean handleLittleBroadcastMsg(Message message) {
        return message.getContent() instanceof LittleBroadcastMessage;
    }
}

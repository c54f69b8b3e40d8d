package com.rentedex.rongyun.message;

import io.rong.imlib.MessageTag;

/**
 * A recalled message offered for editing; its JSON carries "content" and "extra".
 */
@MessageTag(value = "CMP:RecallEditMsg", flag = MessageTag.ISPERSISTED)
public class RecallEditMessage extends JsonContentMessage {
    public RecallEditMessage(byte[] data) {
        super(data);
    }
}

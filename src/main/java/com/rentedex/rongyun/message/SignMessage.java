package com.rentedex.rongyun.message;

import io.rong.imlib.MessageTag;

/**
 * A sign-in notice; its JSON carries "content" and "extra".
 */
@MessageTag(value = "CMP:SignMsg", flag = MessageTag.ISCOUNTED)
public class SignMessage extends JsonContentMessage {
    public SignMessage(byte[] data) {
        super(data);
    }
}

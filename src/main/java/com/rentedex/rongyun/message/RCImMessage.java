package com.rentedex.rongyun.message;

import io.rong.imlib.MessageTag;

/**
 * A message relayed from another IM client; its JSON carries "content" and "extra".
 */
@MessageTag(value = "CMP:RCImMsg", flag = MessageTag.ISCOUNTED)
public class RCImMessage extends JsonContentMessage {
    public RCImMessage(byte[] data) {
        super(data);
    }
}

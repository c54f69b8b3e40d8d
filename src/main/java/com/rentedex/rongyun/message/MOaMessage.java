package com.rentedex.rongyun.message;

import io.rong.imlib.MessageTag;

/**
 * A mobile-collaboration notice; its JSON carries "content" and "extra".
 */
@MessageTag(value = "CMP:MOaMsg", flag = MessageTag.ISCOUNTED)
public class MOaMessage extends JsonContentMessage {
    public MOaMessage(byte[] data) {
        super(data);
    }
}

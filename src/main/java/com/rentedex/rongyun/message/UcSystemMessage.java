package com.rentedex.rongyun.message;

import io.rong.imlib.MessageTag;

/**
 * A UC system notice; its "extra" is JSON with a "messageType".
 */
@MessageTag(value = "CMP:UcSysMsg", flag = MessageTag.ISCOUNTED)
public class UcSystemMessage extends JsonContentMessage {
    public UcSystemMessage(byte[] data) {
        super(data);
    }

    public String getExtra() {
        return get("extra");
    }
}

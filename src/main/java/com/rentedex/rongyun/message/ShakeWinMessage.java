package com.rentedex.rongyun.message;

import io.rong.imlib.MessageTag;

/**
 * A window shake; its JSON carries "content" and "extra".
 */
@MessageTag(value = "CMP:ShakeWinMsg", flag = MessageTag.ISCOUNTED)
public class ShakeWinMessage extends JsonContentMessage {
    public ShakeWinMessage(byte[] data) {
        super(data);
    }
}

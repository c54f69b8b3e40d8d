package com.rentedex.rongyun.message;

import io.rong.imlib.MessageTag;

/**
 * A group task created on the portal; its JSON carries "content" and "extra".
 */
@MessageTag(value = "CMP:GroupTaskMsg", flag = MessageTag.ISPERSISTED)
public class OACreateGroupTaskMsg extends JsonContentMessage {
    public OACreateGroupTaskMsg(byte[] data) {
        super(data);
    }
}

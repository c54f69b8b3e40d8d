package com.rentedex.rongyun.message;

import io.rong.imlib.MessageTag;

/**
 * A shared folder; its JSON carries "content" and "extra".
 */
@MessageTag(value = "CMP:FolderMsg", flag = MessageTag.ISCOUNTED)
public class FolderMessage extends JsonContentMessage {
    public FolderMessage(byte[] data) {
        super(data);
    }
}

package com.rentedex.rongyun.message;

import io.rong.imlib.MessageTag;

/**
 * A video call notice; its JSON carries "content" and "extra".
 */
@MessageTag(value = "CMP:VideoMsg", flag = MessageTag.ISCOUNTED)
public class VideoMessage extends JsonContentMessage {
    public VideoMessage(byte[] data) {
        super(data);
    }
}

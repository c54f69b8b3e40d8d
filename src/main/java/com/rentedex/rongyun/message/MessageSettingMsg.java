package com.rentedex.rongyun.message;

import io.rong.imlib.MessageTag;

/**
 * A conversation setting changed on another device: "recordType" (0 mute, 1 pin, 2 bookmark,
 * 3 clear), "talkId", "talkType" (1 group) and "recordValue". Handed over, not kept.
 */
@MessageTag(value = "CMP:MsgSettingMsg", flag = MessageTag.STATUS)
public class MessageSettingMsg extends JsonContentMessage {
    public MessageSettingMsg(byte[] data) {
        super(data);
    }

    public int getRecordType() {
        return json.optInt("recordType");
    }

    public String getTalkId() {
        return get("talkId");
    }

    public int getTalkType() {
        return json.optInt("talkType");
    }

    public int getRecordValue() {
        return json.optInt("recordValue");
    }
}

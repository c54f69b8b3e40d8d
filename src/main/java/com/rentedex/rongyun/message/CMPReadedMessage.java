package com.rentedex.rongyun.message;

import io.rong.imlib.MessageTag;

import org.json.JSONException;

/**
 * Tells the user's other devices that a conversation was read; "extra" is JSON with "itemId",
 * "conversationType" and "timestamp". Handed over, not kept.
 */
@MessageTag(value = "CMP:ReadedMsg", flag = MessageTag.STATUS)
public class CMPReadedMessage extends JsonContentMessage {
    public CMPReadedMessage(byte[] data) {
        super(data);
    }

    public static CMPReadedMessage obtain(String content) {
        CMPReadedMessage message = new CMPReadedMessage(null);
        message.put("content", content);
        return message;
    }

    public String getExtra() {
        return get("extra");
    }

    public void setExtra(String extra) {
        put("extra", extra);
    }

    private void put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Holds a shared work item as eleven text values in one array that lines up with KEYS. Decoding
 * reads each key into the same slot, obtain copies its arguments in that order, and encode writes
 * them back under the same keys. The getters pick their slot by index.
 */
package com.rentedex.rongyun.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A work item shared from a page: "title", "content", "type", "imgURL", "sendName", "sendTime",
 * "mobilePassURL", "PCPassURL", "extra", "appId" and "actionType".
 */
@MessageTag(value = "CMP:ForwarderMsg", flag = MessageTag.ISCOUNTED)
public class ForwarderMessage extends MessageContent {
    /**
     * Each key's position is its slot in values: title is 0, content is 1 and mobilePassURL is 6,
     * and the getters rely on this. Reordering the keys breaks those getters and obtain's argument
     * order.
     */
    private static final String[] KEYS = {"title", "content", "type", "imgURL", "sendName", "sendTime",
            "mobilePassURL", "PCPassURL", "extra", "appId", "actionType"};
    private final String[] values = new String[KEYS.length];

    private ForwarderMessage() {
    }

    public ForwarderMessage(byte[] data) {
        JSONObject json = parseJson(data);
        for (int i = 0; i < KEYS.length; i++) {
            values[i] = optString(json, KEYS[i]);
        }
        readCommon(json);
    }

    public static ForwarderMessage obtain(String title, String content, String type, String imgURL, String sendName,
                                         String sendTime, String mobilePassURL, String pcPassURL, String extra,
                                         String appId, String actionType) {
        ForwarderMessage message = new ForwarderMessage();
        // The eleven arguments are in KEYS order, so given.length equals values.length and the
        // copy fills every slot.
        String[] given = {title, content, type, imgURL, sendName, sendTime, mobilePassURL, pcPassURL, extra, appId, actionType};
        System.arraycopy(given, 0, message.values, 0, given.length);
        return message;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < KEYS.length; i++) {
                // putOpt leaves out null values, so a field that was never set is not sent.
                json.putOpt(KEYS[i], values[i]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return toBytes(json);
    }

    public String getTitle() {
        return values[0];
    }

    public String getContent() {
        return values[1];
    }

    public String getMobilePassURL() {
        return values[6];
    }
}

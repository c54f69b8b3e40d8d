package com.rentedex.cmp.entity;

import org.json.JSONArray;
import org.json.JSONObject;

/** An important message (a greeting pushed by the server): its message id and greeting id. */
public class ImportantMsg {
    private final String messageId;
    private final String greetingId;

    public ImportantMsg(String messageId, String greetingId) {
        this.messageId = messageId;
        this.greetingId = greetingId;
    }

    /** From the message's JSON text: {messageId, greetingId}, or the server's greeting array, whose first is shown. */
    public static ImportantMsg fromJson(String json) {
        JSONObject object;
        try {
            object = json.trim().startsWith("[") ? new JSONArray(json).getJSONObject(0) : new JSONObject(json);
        } catch (Exception e) {
            object = new JSONObject();
        }
        return new ImportantMsg(object.optString("messageId"), object.optString("greetingId"));
    }

    public String getMessageId() {
        return messageId;
    }

    public String getGreetingId() {
        return greetingId;
    }
}

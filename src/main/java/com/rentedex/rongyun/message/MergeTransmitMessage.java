/*
 * Holds a forwarded chat record as four text fields. Decoding fills them from the JSON by key,
 * obtain sets them for sending, and encode writes them back under the same keys. The record's
 * content therefore travels as text and is parsed only where the record is shown.
 */
package com.rentedex.rongyun.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages forwarded as one chat record: "title", "content" (a JSON array of the messages'
 * summaries, each with its "type"), "chatHistoryId" (the record kept on the server) and "extra".
 */
@MessageTag(value = "RC:CombineMsg", flag = MessageTag.ISCOUNTED)
public class MergeTransmitMessage extends MessageContent {
    private String title;
    private String content;
    private String chatHistoryId;
    private String extra;

    private MergeTransmitMessage() {
    }

    public MergeTransmitMessage(byte[] data) {
        JSONObject json = parseJson(data);
        title = optString(json, "title");
        // The content is kept as text here, and MergeTransmitMessageProvider parses it as an array
        // only when the record is opened.
        content = optString(json, "content");
        chatHistoryId = optString(json, "chatHistoryId");
        extra = optString(json, "extra");
        readCommon(json);
    }

    public static MergeTransmitMessage obtain(String title, String content, String chatHistoryId, String extra) {
        MergeTransmitMessage message = new MergeTransmitMessage();
        message.title = title;
        message.content = content;
        message.chatHistoryId = chatHistoryId;
        message.extra = extra;
        return message;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // putOpt leaves out null fields, so a record built without extra is sent without that
            // key.
            json.putOpt("title", title);
            json.putOpt("content", content);
            json.putOpt("chatHistoryId", chatHistoryId);
            json.putOpt("extra", extra);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return toBytes(json);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getChatHistoryId() {
        return chatHistoryId;
    }
}

// Stand-in for the maker's "history cleared" marker of the IM UI kit
// (io.rong.imkit.message.ClearMsgTextMessage): stored, never counted or shown as a bubble;
// CMP:ClearMsg {"content"}.
package io.rong.imkit.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "CMP:ClearMsg", flag = MessageTag.ISPERSISTED)
public class ClearMsgTextMessage extends MessageContent {
    private final String content;

    public ClearMsgTextMessage(String content) {
        this.content = content;
    }

    public ClearMsgTextMessage(byte[] data) {
        content = optString(parseJson(data), "content");
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("content", content);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return toBytes(json);
    }
}

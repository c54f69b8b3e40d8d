// Stand-in for the maker's quote message of the IM UI kit (io.rong.imkit.message.QuoteMessage): a
// text reply whose extra holds the quoted message ({"name", "content", ...}); stored as
// CMP:QuoteMsg {"content", "extra"}.
package io.rong.imkit.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

@MessageTag(value = "CMP:QuoteMsg", flag = MessageTag.ISCOUNTED)
public class QuoteMessage extends MessageContent {
    private String content;
    private String extra;

    private QuoteMessage() {
    }

    public QuoteMessage(byte[] data) {
        JSONObject json = parseJson(data);
        content = optString(json, "content");
        extra = optString(json, "extra");
        readCommon(json);
    }

    public static QuoteMessage obtain(String content, String extra) {
        QuoteMessage message = new QuoteMessage();
        message.content = content;
        message.extra = extra;
        return message;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("content", content);
            json.putOpt("extra", extra);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return toBytes(json);
    }

    @Override
    public List<String> getSearchableWord() {
        return content == null ? null : Collections.singletonList(content);
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}

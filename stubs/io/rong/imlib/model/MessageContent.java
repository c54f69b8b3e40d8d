// Stand-in for the IM SDK's message content base (io.rong.imlib.model.MessageContent): each
// content class encodes itself to JSON bytes and is rebuilt from them through its byte[]
// constructor, which is how the stand-in stores, sends and parcels it.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;
    private MentionedInfo mentionedInfo;
    private boolean destruct;
    private long destructTime;

    protected MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();

    /** The words a message search matches against; null when the content has no text. */
    public List<String> getSearchableWord() {
        return null;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public MentionedInfo getMentionedInfo() {
        return mentionedInfo;
    }

    public void setMentionedInfo(MentionedInfo mentionedInfo) {
        this.mentionedInfo = mentionedInfo;
    }

    public boolean isDestruct() {
        return destruct;
    }

    public void setDestruct(boolean destruct) {
        this.destruct = destruct;
    }

    public long getDestructTime() {
        return destructTime;
    }

    public void setDestructTime(long destructTime) {
        this.destructTime = destructTime;
    }

    /** Parses encoded content; bytes that are not a JSON object give an empty object. */
    protected static JSONObject parseJson(byte[] data) {
        if (data == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Adds the sender info, mention info and burn flags shared by every content type, then encodes. */
    protected byte[] toBytes(JSONObject json) {
        try {
            if (userInfo != null) {
                JSONObject user = new JSONObject();
                user.put("id", userInfo.getUserId());
                user.put("name", userInfo.getName());
                if (userInfo.getPortraitUri() != null) {
                    user.put("portrait", userInfo.getPortraitUri().toString());
                }
                json.put("user", user);
            }
            if (mentionedInfo != null) {
                JSONObject mention = new JSONObject();
                mention.put("type", mentionedInfo.getType().getValue());
                mention.put("userIdList", new JSONArray(mentionedInfo.getMentionedUserIdList() == null
                        ? new ArrayList<String>() : mentionedInfo.getMentionedUserIdList()));
                mention.put("mentionedContent", mentionedInfo.getMentionedContent());
                json.put("mentionedInfo", mention);
            }
            if (destruct) {
                json.put("isBurnAfterRead", true);
                json.put("burnDuration", destructTime);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Reads back what {@link #toBytes} added. */
    protected void readCommon(JSONObject json) {
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            String portrait = user.optString("portrait");
            userInfo = new UserInfo(user.optString("id"), user.optString("name"),
                    TextUtils.isEmpty(portrait) ? null : Uri.parse(portrait));
        }
        JSONObject mention = json.optJSONObject("mentionedInfo");
        if (mention != null) {
            List<String> ids = new ArrayList<>();
            JSONArray array = mention.optJSONArray("userIdList");
            for (int i = 0; array != null && i < array.length(); i++) {
                ids.add(array.optString(i));
            }
            mentionedInfo = new MentionedInfo(MentionedInfo.MentionedType.valueOf(mention.optInt("type")), ids,
                    mention.optString("mentionedContent", null));
        }
        destruct = json.optBoolean("isBurnAfterRead");
        destructTime = json.optLong("burnDuration");
    }

    /** Null for a missing or empty value, unlike JSONObject.optString. */
    protected static String optString(JSONObject json, String key) {
        String value = json.optString(key, null);
        return json.isNull(key) ? null : value;
    }

    protected static Uri optUri(JSONObject json, String key) {
        String value = optString(json, key);
        return TextUtils.isEmpty(value) ? null : Uri.parse(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the class name and then the encode() bytes, so readFromParcel can rebuild any
        // subclass through its byte[] constructor. In the SDK, by contrast, each content class
        // parcels its own fields and declares its own CREATOR.
        dest.writeString(getClass().getName());
        dest.writeByteArray(encode());
    }

    /** Rebuilds a content written by {@link #writeToParcel}. */
    public static MessageContent readFromParcel(Parcel in) {
        String className = in.readString();
        byte[] data = in.createByteArray();
        try {
            return (MessageContent) Class.forName(className).getConstructor(byte[].class).newInstance((Object) data);
        } catch (Exception e) {
            return new UnknownMessage(data);
        }
    }
}

// Stand-in for the IM SDK's GIF message (io.rong.message.GIFMessage), stored as RC:GIFMsg
// {"remoteUrl", "localPath", "width", "height", "gifDataSize", "extra"}.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:GIFMsg", flag = MessageTag.ISCOUNTED)
public class GIFMessage extends MediaMessageContent {
    private int width;
    private int height;
    private long gifDataSize;

    public GIFMessage(byte[] data) {
        JSONObject json = parseJson(data);
        readMedia(json);
        setMediaUrl(optUri(json, "remoteUrl"));
        width = json.optInt("width");
        height = json.optInt("height");
        gifDataSize = json.optLong("gifDataSize");
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            putMedia(json);
            json.putOpt("remoteUrl", getMediaUrl() == null ? null : getMediaUrl().toString());
            json.put("width", width);
            json.put("height", height);
            json.put("gifDataSize", gifDataSize);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return toBytes(json);
    }

    public Uri getLocalUri() {
        return getLocalPath();
    }

    public Uri getRemoteUri() {
        return getMediaUrl();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

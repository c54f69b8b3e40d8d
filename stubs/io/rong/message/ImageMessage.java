// Stand-in for the IM SDK's image message (io.rong.message.ImageMessage), stored as RC:ImgMsg
// {"imageUri", "thumbUri", "localPath", "full", "extra"}.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED)
public class ImageMessage extends MediaMessageContent {
    private Uri thumUri;
    private boolean full;

    private ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        JSONObject json = parseJson(data);
        readMedia(json);
        setMediaUrl(optUri(json, "imageUri"));
        thumUri = optUri(json, "thumbUri");
        full = json.optBoolean("full");
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
        ImageMessage message = new ImageMessage();
        message.thumUri = thumUri;
        message.setLocalPath(localUri);
        message.full = isFull;
        return message;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            putMedia(json);
            json.putOpt("imageUri", getMediaUrl() == null ? null : getMediaUrl().toString());
            json.putOpt("thumbUri", thumUri == null ? null : thumUri.toString());
            json.put("full", full);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return toBytes(json);
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public void setThumUri(Uri thumUri) {
        this.thumUri = thumUri;
    }

    public Uri getLocalUri() {
        return getLocalPath();
    }

    public Uri getRemoteUri() {
        return getMediaUrl();
    }

    public boolean isFull() {
        return full;
    }
}

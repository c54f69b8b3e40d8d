// Stand-in for the IM SDK's media content base (io.rong.message.MediaMessageContent): a file on
// the device (local path) and its uploaded copy (media URL).
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MediaMessageContent extends MessageContent {
    private Uri localPath;
    private Uri mediaUrl;
    private String name;
    private String extra;

    protected MediaMessageContent() {
    }

    public Uri getLocalPath() {
        return localPath;
    }

    public void setLocalPath(Uri localPath) {
        this.localPath = localPath;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(Uri mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** Writes the media fields that every media message shares. */
    protected void putMedia(JSONObject json) throws JSONException {
        json.putOpt("name", name);
        json.putOpt("localPath", localPath == null ? null : localPath.toString());
        json.putOpt("extra", extra);
    }

    protected void readMedia(JSONObject json) {
        name = optString(json, "name");
        localPath = optUri(json, "localPath");
        extra = optString(json, "extra");
        readCommon(json);
    }
}

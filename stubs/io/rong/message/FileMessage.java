// Stand-in for the IM SDK's file message (io.rong.message.FileMessage), stored as RC:FileMsg
// {"name", "size", "type", "fileUrl", "localPath", "extra"}.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.List;

@MessageTag(value = "RC:FileMsg", flag = MessageTag.ISCOUNTED)
public class FileMessage extends MediaMessageContent {
    private long size;
    private String type;

    private FileMessage() {
    }

    public FileMessage(byte[] data) {
        JSONObject json = parseJson(data);
        readMedia(json);
        setMediaUrl(optUri(json, "fileUrl"));
        size = json.optLong("size");
        type = optString(json, "type");
    }

    /**
     * A file message for a local file (file: URI or path), or for a file already uploaded (any
     * other URI, kept as the media URL); null for a local file that does not exist.
     */
    public static FileMessage obtain(Uri localUrl) {
        if (localUrl == null) {
            return null;
        }
        FileMessage message = new FileMessage();
        File file = localUrl.getPath() == null ? null : new File(localUrl.getPath());
        boolean local = "file".equals(localUrl.getScheme()) || (localUrl.getScheme() == null && file != null && file.exists());
        if (local) {
            if (!file.isFile()) {
                return null;
            }
            message.setName(file.getName());
            message.size = file.length();
            message.setLocalPath(Uri.fromFile(file));
            int dot = file.getName().lastIndexOf('.');
            message.type = dot >= 0 ? file.getName().substring(dot + 1) : "";
        } else {
            message.setName(localUrl.getLastPathSegment());
            message.setMediaUrl(localUrl);
        }
        return message;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            putMedia(json);
            json.put("size", size);
            json.putOpt("type", type);
            json.putOpt("fileUrl", getMediaUrl() == null ? null : getMediaUrl().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return toBytes(json);
    }

    @Override
    public List<String> getSearchableWord() {
        return getName() == null ? null : Collections.singletonList(getName());
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

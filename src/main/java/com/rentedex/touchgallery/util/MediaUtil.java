/*
 * The helpers share suffix, which reduces a path or URL to its lowercase extension. The video
 * check compares that extension with a fixed list, and the MIME lookups pass it to Android's
 * MimeTypeMap. Saving inserts a new MediaStore image row, streams the file into it and deletes the
 * row again if copying throws.
 */
package com.rentedex.touchgallery.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.rentedex.cmp.common.utils.ToastCommonUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/** Video/picture helpers of the picture viewer: file kinds by suffix and saving to the gallery. */
public class MediaUtil {
    /**
     * Lowercase and without the dot, to match what suffix returns.
     */
    private static final String[] VIDEO_SUFFIXES = {"mp4", "3gp", "mov", "avi", "mkv", "wmv", "flv", "m4v", "rmvb", "webm"};

    private static String suffix(String path) {
        if (path == null) {
            return "";
        }
        // Cuts off any query or fragment, so "clip.mp4?t=5" is read as "clip.mp4".
        String name = path.split("[?#]")[0];
        int dot = name.lastIndexOf('.');
        // A dot that comes before the last slash belongs to a folder, e.g. "dir.v2/file" gives "",
        // while "Clip.MP4" gives "mp4".
        return dot < 0 || dot < name.lastIndexOf('/') ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static boolean isVideoBySuffix(String path) {
        String suffix = suffix(path);
        for (String video : VIDEO_SUFFIXES) {
            if (video.equals(suffix)) {
                return true;
            }
        }
        return false;
    }

    /** The MIME type of a video path, "video/*" when the suffix is unknown. */
    public static String getVideoTypeBySuffix(String path) {
        // MimeTypeMap gives null for an unknown or empty extension, and isEmpty covers null.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix(path));
        return TextUtils.isEmpty(type) ? "video/*" : type;
    }

    /** Copies the picture into the device's gallery; tells the user the result when showToast. */
    public static boolean savePictrueToGallary(Context context, String path, boolean showToast) {
        boolean saved = false;
        String suffix = suffix(path);
        ContentValues values = new ContentValues();
        // The name is a timestamp, so repeated saves do not clash; without a suffix it falls back
        // to ".jpg".
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + (suffix.isEmpty() ? ".jpg" : "." + suffix));
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        values.put(MediaStore.Images.Media.MIME_TYPE, mime == null ? "image/jpeg" : mime);
        Uri uri = null;
        try {
            // insert may return null; then nothing is copied and saved stays false.
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                // Try-with-resources closes both streams before the catch below runs, also when
                // the copy fails.
                try (InputStream in = new FileInputStream(path); OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    // Set only after every byte has been written.
                    saved = true;
                }
            }
        } catch (Exception e) {
            saved = false;
            if (uri != null) {
                try {
                    // Removes the half-written gallery row; an error here is ignored so that the
                    // toast and the return still happen.
                    context.getContentResolver().delete(uri, null, null);
                } catch (Exception ignored) {
                }
            }
        }
        if (showToast) {
            ToastCommonUtil.showToast(context, context.getString(saved ? com.rentedex.cmp.R.string.save_picture_success : com.rentedex.cmp.R.string.save_picture_fail));
        }
        return saved;
    }
}

package com.rentedex.rongyun.utile;

import android.graphics.BitmapFactory;
import android.net.Uri;

import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;

import java.io.File;

/**
 * The message a picked file is sent as: a picture as an image message, anything else as a file.
 */
public class FileMessageUtil {
    /** Null when the file is missing. */
    public static MessageContent obtainMessageContentByFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        Uri uri = Uri.fromFile(file);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            return ImageMessage.obtain(uri, uri, false);
        }
        return FileMessage.obtain(uri);
    }
}

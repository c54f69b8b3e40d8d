package com.rentedex.cpm.lib_cardbag.util;

import com.rentedex.cmp.common.base.BaseApplication;

import java.io.File;

/**
 * Where the files collected on the server are kept on the device once fetched: pictures and their
 * thumbnails by file id, other files by file id and name.
 */
public class CardbagShowFileUtils {

    private static File dir() {
        return new File(BaseApplication.getInstance().getFilesDir(), "cardbag/collect");
    }

    public static String getPicturePath(String fileId) {
        return new File(dir(), fileId + ".jpg").getAbsolutePath();
    }

    public static String getSmallPicturePath(String fileId) {
        return new File(dir(), fileId + "_small.jpg").getAbsolutePath();
    }

    public static String getCollectFilePath(String fileId, String fileName) {
        return new File(dir(), fileId + "/" + fileName).getAbsolutePath();
    }
}

package com.rentedex.cmp.m3_base.utils;

import android.content.Context;

import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;

import java.io.File;

public class FilePathUtils {

    /** Where files the user downloads are kept. */
    public static File getDownload(Context context) {
        return dir(new File(context.getFilesDir(), "download"));
    }

    /** Where documents opened for meetings and the office readers are kept. */
    public static File getOfficeDownload(Context context) {
        return dir(new File(context.getFilesDir(), "officeDownload"));
    }

    /** The current user's folder of this name. */
    public static File getUserDir(Context context, String name) {
        UserInfo user = CMPUserInfoManager.getUserInfo();
        String owner = user == null ? "nobody" : user.getServerID() + "_" + user.getUserID();
        return dir(new File(new File(new File(context.getFilesDir(), "users"), owner.replaceAll("[^\\w.-]", "_")), name));
    }

    private static File dir(File dir) {
        dir.mkdirs();
        return dir;
    }
}

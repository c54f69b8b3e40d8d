package com.rentedex.cmp.m3_base.utils;

import android.content.Context;

import com.rentedex.cmp.common.utils.FileUtils;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;

import java.io.File;
import java.io.IOException;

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

    /** Cache of the app's own data (pages it writes, captures). */
    public static File getDataCache(Context context) {
        return dir(new File(context.getCacheDir(), "data"));
    }

    /** The same cache on external storage, for files other apps read. */
    public static File getExternalDataCache(Context context) {
        File external = context.getExternalCacheDir();
        return external == null ? getDataCache(context) : dir(new File(external, "data"));
    }

    /** Where pictures the app saves are kept. */
    public static File getImageDir(Context context) {
        return dir(new File(context.getFilesDir(), "image"));
    }

    /** The folder of an installed app package (not created). */
    public static File getMoudle(Context context, String name) {
        return new File(dir(new File(context.getFilesDir(), "moudle")), name);
    }

    /** Copies the folder's files and subfolders into target, replacing files of the same name. */
    public static void copyDirectory(File source, File target) throws IOException {
        target.mkdirs();
        File[] files = source.listFiles();
        if (files == null) {
            throw new IOException("not a folder: " + source);
        }
        for (File file : files) {
            File to = new File(target, file.getName());
            if (file.isDirectory()) {
                copyDirectory(file, to);
            } else {
                java.nio.file.Files.copy(file.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Copies the folder in place of target. The old target is kept aside until the copy worked,
     * and put back if it failed.
     */
    public static void replaceDirectory(File source, File target) throws IOException {
        File backup = new File(target.getPath() + "_old");
        FileUtils.deleteFile(backup.getPath());
        if (!target.renameTo(backup)) {
            FileUtils.deleteFile(target.getPath());
        }
        try {
            copyDirectory(source, target);
        } catch (IOException | RuntimeException e) {
            if (backup.exists()) {
                FileUtils.deleteFile(target.getPath());
                backup.renameTo(target);
            }
            throw e;
        }
        FileUtils.deleteFile(backup.getPath());
    }

    private static File dir(File dir) {
        dir.mkdirs();
        return dir;
    }
}

package com.rentedex.cmp.downloadManagement;

import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.m3_base.db.object.CMPFileDownLoadInfo;

import java.io.File;

import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * The records of downloaded files (CMPFileDownLoadInfo, status 6 = downloaded): looked up by the
 * file's id, origin and download group, so that a file is opened again instead of downloaded
 * again.
 */
public class DownloadedFileInfoManager {
    private static final int STATUS_DOWNLOADED = 6;

    public static String getDownloadedFile(DownLoadManager.ActionInfo info) {
        return getDownloadedFile(info, false);
    }

    /**
     * The local path of the file the action names, when it was downloaded and is still there; with
     * checkModified only when it is the same version (lastModified) too. Otherwise null.
     */
    public static String getDownloadedFile(DownLoadManager.ActionInfo info, boolean checkModified) {
        if (info == null || info.extData == null) {
            return null;
        }
        Realm realm = Realm.getDefaultInstance();
        try {
            CMPFileDownLoadInfo record = find(realm, info);
            if (record == null || record.getFilePath() == null || !new File(record.getFilePath()).exists()) {
                return null;
            }
            if (checkModified && !String.valueOf(info.extData.lastModified).equals(String.valueOf(record.getLastModify()))) {
                return null;
            }
            return record.getFilePath();
        } finally {
            realm.close();
        }
    }

    /** file, or when it exists already the first free "name(1).ext", "name(2).ext"... beside it. */
    public static File getSuitableFile(File file) {
        if (!file.exists()) {
            return file;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        File candidate;
        int i = 1;
        do {
            candidate = new File(file.getParentFile(), stem + "(" + i++ + ")" + extension);
        } while (candidate.exists());
        return candidate;
    }

    /** Fills in what a record keeps of the action besides its file: the headers and the file's identity. */
    public static void handleValues(CMPFileDownLoadInfo record, DownLoadManager.ActionInfo info) {
        record.setHeader(info.headers == null ? null : GsonUtil.toJson(info.headers));
        record.setExtra(info.extData == null ? null : GsonUtil.toJson(info.extData));
        record.setProgress(record.getFileSize());
    }

    /** Records a finished download, replacing the record of an earlier copy of the same file. */
    static void saveDownloadedFile(DownLoadManager.ActionInfo info, File file) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            CMPFileDownLoadInfo record = info.extData == null ? null : find(realm, info);
            if (record == null) {
                record = realm.createObject(CMPFileDownLoadInfo.class, String.valueOf(System.nanoTime()));
            } else if (record.getFilePath() != null && !record.getFilePath().equals(file.getAbsolutePath())) {
                new File(record.getFilePath()).delete();
            }
            record.setUrl(info.path);
            record.setUserKey(info.groupKey);
            record.setFilePath(file.getAbsolutePath());
            record.setFileName(info.filename != null ? info.filename : file.getName());
            String name = file.getName();
            record.setFileType(name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1) : "");
            record.setFileSize(file.length());
            record.setStatus(STATUS_DOWNLOADED);
            if (info.extData != null) {
                record.setFileId(info.extData.fileId);
                record.setOrigin(info.extData.origin);
                record.setLastModify(info.extData.lastModified);
            }
            handleValues(record, info);
            realm.copyToRealmOrUpdate(record);
            realm.commitTransaction();
        } catch (RuntimeException e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            throw e;
        } finally {
            realm.close();
        }
    }

    private static CMPFileDownLoadInfo find(Realm realm, DownLoadManager.ActionInfo info) {
        RealmQuery<CMPFileDownLoadInfo> query = realm.where(CMPFileDownLoadInfo.class)
                .equalTo("status", STATUS_DOWNLOADED);
        if (info.extData != null) {
            query.equalTo("fileId", info.extData.fileId).equalTo("ext5", info.extData.origin);
        }
        if (info.groupKey != null) {
            query.equalTo("userKey", info.groupKey);
        }
        return query.findFirst();
    }
}

/*
 * Realm row tracking one file upload for the card bag, keyed by filePath_id. It records the local
 * path, file and card-bag ids, service, upload type, file type, times and md5. The getters and
 * setters copy values in and out one field at a time; on a managed row they hit the database, and
 * setters need a write transaction.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A card-bag file upload. */
public class UpFileRealmObj extends RealmObject {
    /**
     * Unique per row: storing a second upload under the same key with copyToRealmOrUpdate
     * overwrites the first.
     */
    @PrimaryKey
    private String filePath_id;
    private String filePath;
    private String requestId;
    private String fileId;
    private String fileUrl;
    private String cardbagID;
    private String servicePath;
    private String fileName;
    private String userId;
    private String serviceId;
    /**
     * The primitive int and long fields read 0 until set and can never be null.
     */
    private int upType;
    private String fileType;
    private long createTime;
    private long updateTime;
    /**
     * The md5 String is returned exactly as written; nothing here computes or checks it.
     */
    private String md5;
    private String exit1;
    private String exit2;
    private String exit3;

    public String getFilePath_id() {
        return filePath_id;
    }

    public void setFilePath_id(String filePath_id) {
        this.filePath_id = filePath_id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCardbagID() {
        return cardbagID;
    }

    public void setCardbagID(String cardbagID) {
        this.cardbagID = cardbagID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public int getUpType() {
        return upType;
    }

    public void setUpType(int upType) {
        this.upType = upType;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}

package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A downloaded file ("My files"); ext5 to ext11 hold the members below that have no column of their own. */
public class CMPFileDownLoadInfo extends RealmObject {
    @PrimaryKey
    private String itemKey;
    private String userKey;
    private String url;
    private String header;
    private String filePath;
    private String fileId;
    private String fileName;
    private String fileType;
    private long fileSize;
    private String extra;
    private int connectionCount;
    private int status;
    private long progress;
    private String errCode;
    private String errMsg;
    private String eTag;
    private String ext1;
    private String ext2;
    private String ext3;
    private String ext4;
    private String ext5;
    private String ext6;
    private String ext7;
    private String ext8;
    private String ext9;
    private String ext10;
    private String ext11;
    private String ext12;

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOrigin() {
        return ext5;
    }

    public void setOrigin(String origin) {
        this.ext5 = origin;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    /** The server's version of the file (its lastModified), kept in ext6. */
    public String getLastModify() {
        return ext6;
    }

    public void setLastModify(String lastModify) {
        this.ext6 = lastModify;
    }

    /** Whether the file was downloaded (not only saved), kept in ext7. */
    public boolean getTypeDownload() {
        return Boolean.parseBoolean(ext7);
    }

    public void setTypeDownload(boolean typeDownload) {
        this.ext7 = String.valueOf(typeDownload);
    }

    /** Whether the server sent the file encrypted, kept in ext8. */
    public boolean getEncryption() {
        return Boolean.parseBoolean(ext8);
    }

    public void setEncryption(boolean encryption) {
        this.ext8 = String.valueOf(encryption);
    }

    /** The local file's last-modified time (ms) when it was recorded, kept in ext9. */
    public String getLocalLastModify() {
        return ext9;
    }

    public void setLocalLastModify(String localLastModify) {
        this.ext9 = localLastModify;
    }

    /** Which part of the app downloaded the file, kept in ext10. */
    public String getFrom() {
        return ext10;
    }

    public void setFrom(String from) {
        this.ext10 = from;
    }

    /** The server's version when the file was downloaded, kept in ext11. */
    public String getServerVersionWhenDownload() {
        return ext11;
    }

    public void setServerVersionWhenDownload(String serverVersionWhenDownload) {
        this.ext11 = serverVersionWhenDownload;
    }
}

/*
 * Holds the fields of a file picked for upload, with a getter and a setter for each field except
 * collect, which can only be set. A local file is described by its two paths, type and md5; a
 * collected one also carries fileId and fileName.
 */
package com.rentedex.cpm.lib_cardbag.bean;

/**
 * A file picked to be uploaded as an invoice: a local file, or a collected one (collect, fileId,
 * fileName) cached at filePath.
 */
public class LocalFileData {
    private String filePath;
    private String smallFilePath;
    private String type;
    /**
     * Stored as the caller gives it; nothing here computes it.
     */
    private String md5;
    private boolean collect;
    private String fileId;
    private String fileName;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSmallFilePath() {
        return smallFilePath;
    }

    public void setSmallFilePath(String smallFilePath) {
        this.smallFilePath = smallFilePath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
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
}

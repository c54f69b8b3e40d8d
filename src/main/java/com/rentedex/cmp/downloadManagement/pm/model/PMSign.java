/*
 * Holds one offline handwriting record in plain mutable fields, with its owner, material and
 * meeting as text ids and no checks.
 */
package com.rentedex.cmp.downloadManagement.pm.model;

/**
 * The handwriting a user saved on a material while offline: content is the reader's node data.
 */
public class PMSign {
    private String content;
    /**
     * createDate is a number here, while PMBookMark keeps its create date as text.
     */
    private long createDate;
    /**
     * All four ids are Strings, unlike PMBookMark's Long ids, so comparing the two needs a
     * conversion.
     */
    private String id;
    private String materialId;
    private String entityId;
    private String meetingId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }
}

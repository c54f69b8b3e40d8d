/*
 * Realm row linking one meeting material file to its meeting and user, keeping the file's ids,
 * name, URL and status and the sign and bookMark strings saved against it. Each field is a String
 * with a plain getter and setter. On a managed instance those accessors go straight to the
 * database, so setters there must run inside a Realm write transaction.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A meeting material file with its signatures and bookmarks. */
public class ConferenceAttInfo extends RealmObject {
    /**
     * Unique per row: copyToRealm with an id already stored throws, while copyToRealmOrUpdate
     * overwrites that row.
     */
    @PrimaryKey
    private String id;
    private String attId;
    private String sign;
    /**
     * Kept as one String; its inner format is set by the code that writes it.
     */
    private String bookMark;
    private String status;
    private String meetingId;
    private String fileName;
    private String userId;
    private String url;
    private String materialId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAttId() {
        return attId;
    }

    public void setAttId(String attId) {
        this.attId = attId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getBookMark() {
        return bookMark;
    }

    public void setBookMark(String bookMark) {
        this.bookMark = bookMark;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }
}

/*
 * Realm row holding one meeting cached for offline reading, tied to the user who saved it: its
 * title, state and download URL, plus agendas, materials, annotations and bookmarks, each stored
 * as a single String. Fields are read and written only through plain getters and setters, so any
 * parsing of those String payloads happens in the callers. On a managed instance every setter
 * writes to the database and must run inside a write transaction.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A meeting kept for offline reading. */
public class ConferenceDataInfo extends RealmObject {
    /**
     * Realm primary key, unique per row; it is a separate field from meetingId, so the same
     * meetingId can be stored under more than one id.
     */
    @PrimaryKey
    private String id;
    private String meetingId;
    private String meetingTitle;
    private String meetingState;
    /**
     * Stored as text, so comparing two values as Strings orders them by character, not by number:
     * "10" sorts before "9".
     */
    private String modifyNo;
    private String downloadUrl;
    private String meetingMaterials;
    private String materialIdName;
    private String annotation;
    private String agendas;
    private String bookMarks;
    private String userId;
    /**
     * Boxed Long, so Realm stores it as nullable: a row saved without a value returns null here,
     * and unboxing that into a long throws NullPointerException. beginDate and createDate behave
     * the same.
     */
    private Long updateDate;
    /**
     * A count held as text; it must be converted before doing arithmetic.
     */
    private String materialCount;
    private Long beginDate;
    private Long createDate;
    /**
     * Primitive ints, unlike the Long dates, can't be null; a new row reads 0 here until the
     * setter runs. saveAnnotation follows the same rule.
     */
    private int saveBookmark;
    private int saveAnnotation;
    private String djAuthCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getMeetingTitle() {
        return meetingTitle;
    }

    public void setMeetingTitle(String meetingTitle) {
        this.meetingTitle = meetingTitle;
    }

    public String getMeetingState() {
        return meetingState;
    }

    public void setMeetingState(String meetingState) {
        this.meetingState = meetingState;
    }

    public String getModifyNo() {
        return modifyNo;
    }

    public void setModifyNo(String modifyNo) {
        this.modifyNo = modifyNo;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMeetingMaterials() {
        return meetingMaterials;
    }

    public void setMeetingMaterials(String meetingMaterials) {
        this.meetingMaterials = meetingMaterials;
    }

    public String getMaterialIdName() {
        return materialIdName;
    }

    public void setMaterialIdName(String materialIdName) {
        this.materialIdName = materialIdName;
    }

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public String getAgendas() {
        return agendas;
    }

    public void setAgendas(String agendas) {
        this.agendas = agendas;
    }

    public String getBookMarks() {
        return bookMarks;
    }

    public void setBookMarks(String bookMarks) {
        this.bookMarks = bookMarks;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Long updateDate) {
        this.updateDate = updateDate;
    }

    public String getMaterialCount() {
        return materialCount;
    }

    public void setMaterialCount(String materialCount) {
        this.materialCount = materialCount;
    }

    public Long getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Long beginDate) {
        this.beginDate = beginDate;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public int getSaveBookmark() {
        return saveBookmark;
    }

    public void setSaveBookmark(int saveBookmark) {
        this.saveBookmark = saveBookmark;
    }

    public int getSaveAnnotation() {
        return saveAnnotation;
    }

    public void setSaveAnnotation(int saveAnnotation) {
        this.saveAnnotation = saveAnnotation;
    }

    public String getDjAuthCode() {
        return djAuthCode;
    }

    public void setDjAuthCode(String djAuthCode) {
        this.djAuthCode = djAuthCode;
    }
}

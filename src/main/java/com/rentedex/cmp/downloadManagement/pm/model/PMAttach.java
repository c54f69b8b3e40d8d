/*
 * Carries one material's identity, file location, permissions and reader flags as plain fields. It
 * is built by Gson from the pages' JSON, or rebuilt from a Parcel when passed between screens.
 * Gson fills the fields by name, so renaming a field changes which JSON key it reads. The Parcel
 * pair writes and reads the fields in one fixed order, and both sides must keep it.
 */
package com.rentedex.cmp.downloadManagement.pm.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One meeting material as the pages describe it (read by Gson from their JSON) and as the reader
 * passes it between screens. originJson keeps the page's own JSON, which the download needs
 * (filename, path, fileType, extData).
 */
public class PMAttach implements Parcelable {
    private String fileId;
    private String filename;
    private String filePath;
    private String materialId;
    private String originJson;
    /**
     * Booleans default to false when the JSON leaves them out, and each travels through a Parcel
     * as one byte.
     */
    private boolean curOpen;
    private String djAuthCode;
    private int meetingType;
    private String beFrom;
    private boolean canEdit;
    private boolean canSaveLocal;
    private String fileType;
    private boolean masterData;
    private boolean directory;

    /**
     * When Gson builds an object through this constructor, fields missing from the JSON keep the
     * Java defaults: null, 0 or false. Nothing is validated.
     */
    public PMAttach() {
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public String getOriginJson() {
        return originJson;
    }

    public void setOriginJson(String originJson) {
        this.originJson = originJson;
    }

    public boolean isCurOpen() {
        return curOpen;
    }

    public void setCurOpen(boolean curOpen) {
        this.curOpen = curOpen;
    }

    public String getDjAuthCode() {
        return djAuthCode;
    }

    public void setDjAuthCode(String djAuthCode) {
        this.djAuthCode = djAuthCode;
    }

    public int getMeetingType() {
        return meetingType;
    }

    public void setMeetingType(int meetingType) {
        this.meetingType = meetingType;
    }

    public String getBeFrom() {
        return beFrom;
    }

    public void setBeFrom(String beFrom) {
        this.beFrom = beFrom;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public boolean isCanSaveLocal() {
        return canSaveLocal;
    }

    public void setCanSaveLocal(boolean canSaveLocal) {
        this.canSaveLocal = canSaveLocal;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public boolean isMasterData() {
        return masterData;
    }

    public void setMasterData(boolean masterData) {
        this.masterData = masterData;
    }

    /**
     * A folder of the agenda tree: it holds materials and has no file of its own.
     */
    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    /**
     * 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format. PMAttach(Parcel) must read the same types in the same order,
     * or every later field comes back shifted, so a new field goes in at the same place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileId);
        dest.writeString(filename);
        dest.writeString(filePath);
        dest.writeString(materialId);
        dest.writeString(originJson);
        // A boolean is written as the byte 1 or 0.
        dest.writeByte((byte) (curOpen ? 1 : 0));
        dest.writeString(djAuthCode);
        dest.writeInt(meetingType);
        dest.writeString(beFrom);
        dest.writeByte((byte) (canEdit ? 1 : 0));
        dest.writeByte((byte) (canSaveLocal ? 1 : 0));
        dest.writeString(fileType);
        dest.writeByte((byte) (masterData ? 1 : 0));
        dest.writeByte((byte) (directory ? 1 : 0));
    }

    protected PMAttach(Parcel in) {
        fileId = in.readString();
        filename = in.readString();
        filePath = in.readString();
        materialId = in.readString();
        originJson = in.readString();
        // Any nonzero byte reads back as true.
        curOpen = in.readByte() != 0;
        djAuthCode = in.readString();
        // meetingType is the only int field, read with readInt to match writeInt.
        meetingType = in.readInt();
        beFrom = in.readString();
        canEdit = in.readByte() != 0;
        canSaveLocal = in.readByte() != 0;
        fileType = in.readString();
        masterData = in.readByte() != 0;
        directory = in.readByte() != 0;
    }

    /**
     * Android's Parcelable contract needs this public static CREATOR to rebuild single instances
     * and arrays of them.
     */
    public static final Creator<PMAttach> CREATOR = new Creator<PMAttach>() {
        @Override
        public PMAttach createFromParcel(Parcel in) {
            return new PMAttach(in);
        }

        @Override
        public PMAttach[] newArray(int size) {
            return new PMAttach[size];
        }
    };
}

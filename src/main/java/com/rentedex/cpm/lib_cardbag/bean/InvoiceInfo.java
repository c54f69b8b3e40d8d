package com.rentedex.cpm.lib_cardbag.bean;

/**
 * What an upload reports: the package (cardbagID) the file went into, and its file id.
 */
public class InvoiceInfo {
    private String cardbagID;
    private String fileId;

    public InvoiceInfo(String cardbagID, String fileId) {
        this.cardbagID = cardbagID;
        this.fileId = fileId;
    }

    public String getCardbagID() {
        return cardbagID;
    }

    public String getFileId() {
        return fileId;
    }
}

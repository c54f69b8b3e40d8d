package com.rentedex.cmp.manager.updateapp;

import java.util.List;

/**
 * One "automerge" entry of an app package's manifest: the page (src) of another package that gets
 * this package's files (insert, paths inside this package) put before its closing tags.
 */
public class AutomergeEntity {
    private String src;
    private List<String> insert;
    private String appID;

    public String getSrc() {
        return src;
    }

    public List<String> getInsert() {
        return insert;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }
}

/*
 * Realm row for one picture: its file path, two server URLs, the user name and location, plus a
 * class name. It has no primary key, so each saved object becomes its own row, even for the same
 * filePath.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;

/** A picture taken by the camera plugin. */
public class PicPathInfo extends RealmObject {
    private String className;
    private String filePath;
    private String serverDateUrl;
    private String uploadPicUrl;
    private String username;
    private String location;

    /**
     * On a managed row these getters read the database, so the object must still be valid; after
     * its Realm is closed they throw.
     */
    public String getFilePath() {
        return filePath;
    }

    public String getServerDateUrl() {
        return serverDateUrl;
    }

    public String getUploadPicUrl() {
        return uploadPicUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getLocation() {
        return location;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setServerDateUrl(String serverDateUrl) {
        this.serverDateUrl = serverDateUrl;
    }

    public void setUploadPicUrl(String uploadPicUrl) {
        this.uploadPicUrl = uploadPicUrl;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}

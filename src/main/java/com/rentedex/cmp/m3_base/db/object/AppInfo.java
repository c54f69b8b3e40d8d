/*
 * Stored record of one installed app package. It has plain getters and setters over its twelve
 * string fields and one method that hands out a copy. No primary key is declared, so finding a
 * record depends on queries over its fields. getAppBean gives callers the data without holding on
 * to the realm-backed object.
 */
package com.rentedex.cmp.m3_base.db.object;

import com.rentedex.cmp.m3_base.db.object.not_realm.AppBean;

import io.realm.RealmObject;

/**
 * An installed app package of a server ("def" when none was known): bundle name, team (domain),
 * version, its folder as a file:// path, the zip md5, and extend1 "true" when it carries custom
 * HTML to merge, extend2 the folder of the merged copy.
 */
public class AppInfo extends RealmObject {
    /**
     * downloadTime, version and presetVersion are all plain Strings; no parsing or comparison
     * happens here.
     */
    private String downloadTime;
    private String name;
    private String appId;
    private String domain;
    private String urlSchemes;
    private String path;
    private String version;
    private String appZipMd5;
    private String presetVersion;
    private String serverID;
    private String extend1;
    private String extend2;

    public String getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(String downloadTime) {
        this.downloadTime = downloadTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUrlSchemes() {
        return urlSchemes;
    }

    public void setUrlSchemes(String urlSchemes) {
        this.urlSchemes = urlSchemes;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAppZipMd5() {
        return appZipMd5;
    }

    public void setAppZipMd5(String appZipMd5) {
        this.appZipMd5 = appZipMd5;
    }

    public String getPresetVersion() {
        return presetVersion;
    }

    public void setPresetVersion(String presetVersion) {
        this.presetVersion = presetVersion;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getExtend1() {
        return extend1;
    }

    public void setExtend1(String extend1) {
        this.extend1 = extend1;
    }

    public String getExtend2() {
        return extend2;
    }

    public void setExtend2(String extend2) {
        this.extend2 = extend2;
    }

    /** A detached copy of this record, wrapped for the callers. */
    public AppBean getAppBean() {
        // An AppInfo created with new is not attached to any realm. The copy stays readable after
        // the source's realm is closed, and it does not follow later writes to the record.
        AppInfo copy = new AppInfo();
        copy.downloadTime = downloadTime;
        copy.name = name;
        copy.appId = appId;
        copy.domain = domain;
        copy.urlSchemes = urlSchemes;
        copy.path = path;
        copy.version = version;
        copy.appZipMd5 = appZipMd5;
        copy.presetVersion = presetVersion;
        copy.serverID = serverID;
        copy.extend1 = extend1;
        // Every field must be listed here. A field added to the class but not copied reaches the
        // AppBean as null.
        copy.extend2 = extend2;
        // AppBean receives the copy, never this record itself.
        return new AppBean(copy);
    }
}

package com.rentedex.cmp.m3_base.db.object.not_realm;

import com.rentedex.cmp.m3_base.db.object.AppInfo;

/** An app record as the callers read it. */
public class AppBean {
    private final AppInfo appInfo;

    public AppBean(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public String getAppId() {
        return appInfo.getAppId();
    }

    public String getAppName() {
        return appInfo.getName();
    }

    public String getAppDomain() {
        return appInfo.getDomain();
    }

    public String getVersion() {
        return appInfo.getVersion();
    }

    /** The package folder, "file://...". */
    public String getAppPath() {
        return appInfo.getPath();
    }

    /** The folder of the copy with merged custom HTML, or empty. */
    public String getMergePath() {
        return appInfo.getExtend2();
    }

    public void setMergePath(String mergePath) {
        appInfo.setExtend2(mergePath);
    }

    public String getMd5() {
        return appInfo.getAppZipMd5();
    }

    public String getServerID() {
        return appInfo.getServerID();
    }
}

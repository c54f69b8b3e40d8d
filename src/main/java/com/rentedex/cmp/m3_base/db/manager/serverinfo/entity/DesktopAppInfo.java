package com.rentedex.cmp.m3_base.db.manager.serverinfo.entity;

import java.io.Serializable;

/** The app that opens desktop shortcuts ("handleDesktopAppInfo" of the server's environment check). */
public class DesktopAppInfo implements Serializable {
    private String appId;
    private String version;

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }
}

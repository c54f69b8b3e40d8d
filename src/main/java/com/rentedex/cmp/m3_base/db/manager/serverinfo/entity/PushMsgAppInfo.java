package com.rentedex.cmp.m3_base.db.manager.serverinfo.entity;

import java.io.Serializable;

/** The app that opens push messages ("handlePushMsgAppInfo" of the server's environment check). */
public class PushMsgAppInfo implements Serializable {
    private String appId;
    private String version;

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }
}

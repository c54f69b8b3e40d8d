package com.rentedex.cmp.m3_base.db.object.not_realm;

/** One installed package in the app-list request: its app ID and zip md5. */
public class CheckAppUpdateInfo {
    private String appId;
    private String md5;

    public static CheckAppUpdateInfo of(String appId, String md5) {
        CheckAppUpdateInfo info = new CheckAppUpdateInfo();
        info.appId = appId;
        info.md5 = md5;
        return info;
    }
}

/*
 * Realm row wrapping one UserInfo as JSON, with its server, its user and a current flag pulled out
 * as plain fields for querying.
 */
package com.rentedex.cmp.m3_base.db.object;

import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A stored user: "serverID_userID", the server, the user, whether current on that server, and the UserInfo as JSON. */
public class UserInfoRealmObject extends RealmObject {
    @PrimaryKey
    private String pKey;
    private String serverID;
    private String userID;
    private boolean current;
    private String jsonString;

    /**
     * Realm needs this no-argument constructor to create instances.
     */
    public UserInfoRealmObject() {
    }

    public UserInfoRealmObject(UserInfo userInfo, boolean current) {
        // Joins the two ids with an underscore: server "s1" and user "u9" give the key "s1_u9".
        this.pKey = userInfo.getServerID() + "_" + userInfo.getUserID();
        this.serverID = userInfo.getServerID();
        this.userID = userInfo.getUserID();
        this.current = current;
        this.jsonString = GsonUtil.toJson(userInfo);
    }

    public String getServerID() {
        return serverID;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    /**
     * Parses jsonString on each call, so every call returns a new UserInfo, and edits to it are
     * not saved back.
     */
    public UserInfo getUserInfo() {
        return GsonUtil.fromJson(jsonString, UserInfo.class);
    }
}

package com.rentedex.cmp.m3_base.db.manager.userinfo;

import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.object.UserInfoRealmObject;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * The users who signed in (UserInfoRealmObject in the default realm). Each server has at most one
 * current user; the current user is the current server's.
 */
public class CMPUserInfoManager {
    private static volatile UserInfo userInfo;
    private static volatile boolean offLineLogin;

    public static UserInfo getUserInfo() {
        return getUserInfo(true);
    }

    /**
     * The current user; with useCache the remembered object, else a fresh copy from the store that
     * changes nothing until it is saved.
     */
    public static UserInfo getUserInfo(boolean useCache) {
        ServerInfo server = ServerInfoManager.getServerInfo();
        if (server == null) {
            return null;
        }
        UserInfo cached = userInfo;
        if (useCache && cached != null && server.getServerID().equals(cached.getServerID())) {
            return cached;
        }
        Realm realm = Realm.getDefaultInstance();
        try {
            UserInfoRealmObject object = realm.where(UserInfoRealmObject.class)
                    .equalTo("serverID", server.getServerID()).equalTo("current", true).findFirst();
            UserInfo found = object == null ? null : object.getUserInfo();
            if (useCache) {
                userInfo = found;
            }
            return found;
        } finally {
            realm.close();
        }
    }

    public static void setUserInfo(UserInfo info) {
        setUserInfo(info, true);
    }

    /** Stores the user; with isCurrent it becomes its server's current user. */
    public static void setUserInfo(UserInfo info, boolean isCurrent) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            UserInfoRealmObject object = new UserInfoRealmObject(info, isCurrent);
            if (isCurrent) {
                for (UserInfoRealmObject other : realm.where(UserInfoRealmObject.class)
                        .equalTo("serverID", info.getServerID()).equalTo("current", true).findAll()) {
                    other.setCurrent(false);
                }
            } else {
                UserInfoRealmObject stored = realm.where(UserInfoRealmObject.class)
                        .equalTo("pKey", info.getServerID() + "_" + info.getUserID()).findFirst();
                object.setCurrent(stored != null && stored.isCurrent());
            }
            realm.insertOrUpdate(object);
            realm.commitTransaction();
            if (object.isCurrent()) {
                userInfo = info;
            }
        } finally {
            realm.close();
        }
    }

    /** Signs the current user out: the server has no current user any more; the record stays. */
    public static void clearUserInfo() {
        ServerInfo server = ServerInfoManager.getServerInfo();
        userInfo = null;
        if (server == null) {
            return;
        }
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            for (UserInfoRealmObject object : realm.where(UserInfoRealmObject.class)
                    .equalTo("serverID", server.getServerID()).equalTo("current", true).findAll()) {
                object.setCurrent(false);
            }
            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }

    /** The user with this ID on the current server. */
    public static UserInfo getUserInfoByID(String userID) {
        ServerInfo server = ServerInfoManager.getServerInfo();
        return server == null ? null : getUserInfoByServerIDAndUserId(server.getServerID(), userID);
    }

    public static UserInfo getUserInfoByServerIDAndUserId(String serverID, String userID) {
        Realm realm = Realm.getDefaultInstance();
        try {
            UserInfoRealmObject object = realm.where(UserInfoRealmObject.class)
                    .equalTo("pKey", serverID + "_" + userID).findFirst();
            return object == null ? null : object.getUserInfo();
        } finally {
            realm.close();
        }
    }

    public static List<UserInfo> getUserInfoListByServerID(String serverID) {
        List<UserInfo> list = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            for (UserInfoRealmObject object : realm.where(UserInfoRealmObject.class).equalTo("serverID", serverID).findAll()) {
                list.add(object.getUserInfo());
            }
        } finally {
            realm.close();
        }
        return list;
    }

    public static boolean isOffLineLogin() {
        return offLineLogin;
    }

    public static void setIsOffLineLogin(boolean isOffLineLogin) {
        offLineLogin = isOffLineLogin;
    }

    /** The IM settings that came with the sign-in ("data"."ucInfo" of the answer), or null. */
    public static JSONObject getUcInfoJsonObj() {
        UserInfo info = getUserInfo();
        if (info == null || info.getLoginResult() == null) {
            return null;
        }
        try {
            JSONObject data = new JSONObject(info.getLoginResult()).optJSONObject("data");
            return data == null ? null : data.optJSONObject("ucInfo");
        } catch (Exception e) {
            return null;
        }
    }

    /** "rong" or "local" ("ucType" of the IM settings), or "" without them. */
    public static String getUcType() {
        JSONObject ucInfo = getUcInfoJsonObj();
        return ucInfo == null ? "" : ucInfo.optString("ucType", "");
    }

    /** A value of the IM settings' "ucConfig", or the default. */
    public static String getUcConfig(String key, String def) {
        JSONObject ucInfo = getUcInfoJsonObj();
        JSONObject config = ucInfo == null ? null : ucInfo.optJSONObject("ucConfig");
        return config == null ? def : config.optString(key, def);
    }
}

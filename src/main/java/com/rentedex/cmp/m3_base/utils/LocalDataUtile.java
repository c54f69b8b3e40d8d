package com.rentedex.cmp.m3_base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;

/**
 * Local key/value data. A key can be kept per server (isServer: the current server's ID is part of
 * the key) and per user (isUser: the current user's ID is part of it); a value is read back with
 * the same flags. The flag "sync" writes at once instead of in the background.
 */
public class LocalDataUtile {
    private static final String FILE = "cmp_local_data";

    private static SharedPreferences sp() {
        return BaseApplication.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    static String scopedKey(String key, boolean isServer, boolean isUser) {
        StringBuilder sb = new StringBuilder();
        if (isServer) {
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            sb.append(serverInfo == null ? "" : serverInfo.getServerID()).append('_');
        }
        if (isUser) {
            UserInfo userInfo = CMPUserInfoManager.getUserInfo();
            sb.append(userInfo == null ? "" : userInfo.getUserID()).append('_');
        }
        return sb.append(key).toString();
    }

    public static String getDataForKey(String key) {
        return getDataForKey(key, false, false);
    }

    public static String getDataForKey(String key, boolean isServer) {
        return getDataForKey(key, isServer, false);
    }

    public static String getDataForKey(String key, boolean isServer, boolean isUser) {
        return sp().getString(scopedKey(key, isServer, isUser), null);
    }

    public static void saveDataForKey(String key, String value, boolean sync) {
        saveDataForKey(key, value, sync, false, false);
    }

    public static void saveDataForKey(String key, String value, boolean sync, boolean isServer) {
        saveDataForKey(key, value, sync, isServer, false);
    }

    /** A null value removes the key. */
    public static void saveDataForKey(String key, String value, boolean sync, boolean isServer, boolean isUser) {
        SharedPreferences.Editor editor = sp().edit();
        String k = scopedKey(key, isServer, isUser);
        if (value == null) {
            editor.remove(k);
        } else {
            editor.putString(k, value);
        }
        if (sync) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static void deleteLoaclDataByKey(boolean isServer, String[] keys) {
        deleteLoaclDataByKey(isServer, false, keys);
    }

    public static void deleteLoaclDataByKey(boolean isServer, boolean isUser, String[] keys) {
        SharedPreferences.Editor editor = sp().edit();
        for (String key : keys) {
            editor.remove(scopedKey(key, isServer, isUser));
        }
        editor.commit();
    }
}

/*
 * reportMultiAccount reads the current server and user from the local stores and sets the crash
 * report's "account" user data to serverId_userId. removeMultiAccount clears that key. Both use
 * one key, so each report replaces the last.
 */
package com.rentedex.cmp.utiles;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Tells the crash reports which account (server and user) the app is signed in with.
 */
public class StatUtil {
    private static final String KEY = "account";

    public static void reportMultiAccount() {
        ServerInfo server = ServerInfoManager.getServerInfo();
        UserInfo user = CMPUserInfoManager.getUserInfo();
        // With no server or no user, nothing is set and any earlier value stays.
        if (server != null && user != null) {
            // For example, server "s1" and user "42" give "s1_42".
            CrashReport.putUserData(BaseApplication.getInstance(), KEY, server.getServerID() + "_" + user.getUserID());
        }
    }

    public static void removeMultiAccount() {
        CrashReport.removeUserData(BaseApplication.getInstance(), KEY);
    }
}

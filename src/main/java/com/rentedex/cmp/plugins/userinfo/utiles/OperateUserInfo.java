package com.rentedex.cmp.plugins.userinfo.utiles;

import android.content.Context;

import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;

/**
 * The signed-in user as stored on the device.
 */
public class OperateUserInfo {
    /** The key the signed-in user is kept under (server id and user id); "" when none is. */
    public static String getSaveKey(Context context) {
        UserInfo user = CMPUserInfoManager.getUserInfo();
        if (user == null || ServerInfoManager.getServerInfo() == null) {
            return "";
        }
        return ServerInfoManager.getServerInfo().getServerID() + "_" + user.getUserID();
    }
}

package com.rentedex.cmp.utiles;

import android.app.Activity;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;

/** Helpers of the chat app ("Zhixin"): whether it can be used, and a group's board tabs. */
public class ZhixinUtile {

    /** True for a Rong or native chat server; otherwise tells the user it can't be used. */
    public static boolean checkUcCanUse(Activity activity) {
        String ucType = CMPUserInfoManager.getUcType();
        if ("rong".equals(ucType) || "local".equals(ucType)) {
            return true;
        }
        ToastCommonUtil.showToast(activity, activity.getString(R.string.chat_app_unavailable));
        return false;
    }

    /** The group's board tabs: data[]{name, appId, param}. */
    public static void getGroupBoardConfig(String groupId, CMPStringHttpResponseHandler handler) {
        OkHttpRequestUtil.getAsync(M3UrlUtile.getRequestV5Path("/rest/uc/rong/groups/board/" + groupId), handler);
    }
}

/*
 * Fetches per-app sharing settings from the server and caches the raw reply under
 * "sharePermissionList", but only when the server passes the V_8_0 version check.
 * getPermissionedKeyByAppId reads that cache. For one app id it returns the keys whose value is
 * the text "true". Lookups find nothing until a fetch has succeeded. On an HTTP error nothing is
 * written, so any earlier cached reply stays in place.
 */
package com.rentedex.cmp.utiles;

import com.rentedex.cmp.common.utils.LoadLogUtils;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * 类描述：分享相关工具类
 */

public class ShareUtil {
    private static final String GET_SHARE_PERMISSION_URL = "/rest/shareRecord/settings";

    public static void getSharePermission() {
        // The early return and the repeated check below mean a request is sent only for a V_8_0
        // server with stored server info.
        if (!ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0)) return;
        if (ServerInfoManager.getServerInfo() != null
                && ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0)) {
            final String url = ServerInfoManager.getServerInfo().getServerurlForRentedex()
                    + GET_SHARE_PERMISSION_URL;
            LoadLogUtils.httpLog("分享权限", url,false);
            OkHttpRequestUtil.getAsync(url, new CMPStringHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    LoadLogUtils.httpLog("分享权限", url,true);
                    // The response body is stored unparsed; it is parsed only when a lookup runs.
                    LocalDataUtile.saveDataForKey("sharePermissionList",response,true,false,true);
                }

                @Override
                public void onError(JSONObject errMsg) {

                }
            });
        }
    }


    public static Set<String> getPermissionedKeyByAppId(String appId) {
        Set<String> hasPermissions  = new HashSet<>();
        String data = LocalDataUtile.getDataForKey("sharePermissionList",false,true);
        if(data != null){
            try{
                JSONObject obj = new JSONObject(data);
                // An app id missing from the cache throws here. The catch below turns that into an
                // empty result.
                JSONObject o = obj.getJSONObject(appId);
                Iterator<String> its = o.keys();
                while(its.hasNext()){
                    String key = its.next();
                    String value = o.getString(key);
                    // Values are compared as text. For example,
                    // {"a":{"share":"true","copy":"false"}} with appId "a" yields {"share"}.
                    if ("true".equals(value)){
                        hasPermissions.add(key);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Never null. The set is empty when nothing is cached, the app id is absent or parsing
        // fails.
        return hasPermissions;
    }


}

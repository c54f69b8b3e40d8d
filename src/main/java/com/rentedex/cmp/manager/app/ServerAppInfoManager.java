package com.rentedex.cmp.manager.app;

import android.text.TextUtils;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.lib_http.handler.CMPThreadStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The apps the signed-in user may use, as the server lists them ("data": [{appId, appKey,
 * appName, iconUrl, ...}]), kept per server and user; a feature is allowed when its appKey is
 * listed.
 */
public class ServerAppInfoManager {
    public static final String KEY = "applist_key";
    private static volatile Map<String, JSONObject> byKey = new HashMap<>();
    private static volatile Map<String, JSONObject> byId = new HashMap<>();

    /** Fetches the user's app list and keeps it. */
    public static void appList(CMPResultCallback<Object> callback) {
        String url = M3UrlUtile.getRequestM3Path("/api/mobile/app/list");
        if (url == null) {
            callback.onError(new CMPErrorCode(-1, "no server", "no server"));
            return;
        }
        OkHttpRequestUtil.getAsync(url, new CMPThreadStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                JSONArray data = null;
                try {
                    data = new JSONObject(response).optJSONArray("data");
                } catch (Exception ignored) {
                }
                if (data == null) {
                    callback.onError(new CMPErrorCode(-1, "应用列表错误", response));
                    return;
                }
                LocalDataUtile.saveDataForKey(KEY, data.toString(), true, true, true);
                callback.onSuccess(data);
            }

            @Override
            public void onError(JSONObject error) {
                String message = error.optString("message");
                callback.onError(new CMPErrorCode(error.optInt("code", -1), message, error.toString()));
            }
        });
    }

    /** Reads the kept app list (an app without appKey counts under its bundleName). */
    public static synchronized void initAppInfo() {
        Map<String, JSONObject> keys = new HashMap<>();
        Map<String, JSONObject> ids = new HashMap<>();
        try {
            String kept = LocalDataUtile.getDataForKey(KEY, true, true);
            JSONArray list = new JSONArray(kept == null ? "[]" : kept);
            for (int i = 0; i < list.length(); i++) {
                JSONObject app = list.getJSONObject(i);
                String key = app.optString("appKey", app.optString("bundleName"));
                if (!TextUtils.isEmpty(key)) keys.put(key, app);
                ids.put(app.optString("appId"), app);
            }
        } catch (Exception ignored) {
        }
        byKey = keys;
        byId = ids;
    }

    public static boolean hasPermissionsByAppKey(String appKey) {
        return byKey.containsKey(appKey);
    }

    /** The app's name and icon ("appName", "iconUrl"), type "default" for any kind, or null. */
    public static Map<String, Object> getAppInfoByIdAndType(String appId, String type) {
        JSONObject app = byId.get(appId);
        if (app == null || !"default".equals(type) && !type.equals(app.optString("appType"))) return null;
        Map<String, Object> info = new HashMap<>();
        info.put("appName", app.optString("appName"));
        info.put("iconUrl", app.optString("iconUrl"));
        return info;
    }

    /** Marks the app data of this sign-in as handed to the pages (at time, kept per user). */
    public static void sysHtmlDataBase(CMPResultCallback<String> callback, String time) {
        LocalDataUtile.saveDataForKey("sysHtmlDataTime", time, true, true, true);
        callback.onSuccess(time);
    }
}

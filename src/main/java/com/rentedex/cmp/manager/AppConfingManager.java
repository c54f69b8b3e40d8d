package com.rentedex.cmp.manager;

import android.os.Handler;
import android.os.Looper;

import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.lib_http.handler.CMPThreadStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.utils.CMPSharedPreferenceUtil;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.manager.app.ServerAppInfoManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

/**
 * The signed-in user's settings from the server: the config ("data": config, ofdConfig, and the
 * portals with their navigation bars), then the app list (ServerAppInfoManager). They are kept
 * per server and user ("config_allinfo_key", "config_key", "config_key_ofd", "portalList") and
 * handed to a page's storage (sysAll). configBack/applistBack/userBack tell the pages which have
 * come.
 */
public class AppConfingManager {
    public static volatile boolean configBack;
    public static volatile boolean applistBack;
    public static volatile boolean userBack;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** A part of an answer in the form the pages read: {"code": "200", "message": "", "data": data}. */
    public static JSONObject getReturnData(JSONObject data) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", "200").put("message", "").put("data", data);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Fetches the config and the app list, then hands them to the page. silence: a failure keeps
     * what was fetched before, when there is some (a quiet sign-in with the stored token).
     */
    public static void initAPPConfigFromService(CordovaWebView webView, boolean silence, CMPResultCallback callback) {
        configBack = false;
        applistBack = false;
        userBack = false;
        String url = M3UrlUtile.getRequestV5Path("/rest/m3/config/getConfigInfo");
        if (url == null) {
            callback.onError(new CMPErrorCode(-1, "no server", "no server"));
            return;
        }
        OkHttpRequestUtil.getAsync(url, new CMPThreadStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    saveConfig(new JSONObject(response).getJSONObject("data"));
                } catch (Exception e) {
                    fail(silence, callback, new CMPErrorCode(-1, "配置信息错误", e.toString()));
                    return;
                }
                configBack = true;
                ServerAppInfoManager.appList(new CMPResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        applistBack = true;
                        userBack = true;
                        if (webView != null) MAIN.post(() -> sysAll(webView));
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onError(CMPErrorCode error) {
                        fail(silence, callback, error);
                    }
                });
            }

            @Override
            public void onError(JSONObject error) {
                String message = error.optString("message");
                fail(silence, callback, new CMPErrorCode(error.optInt("code", -1), message, error.toString()));
            }
        });
    }

    private static void fail(boolean silence, CMPResultCallback callback, CMPErrorCode error) {
        if (silence && LocalDataUtile.getDataForKey("config_key", true, true) != null) {
            callback.onSuccess(null);
        } else {
            callback.onError(error);
        }
    }

    /** Keeps the config's parts as the app's screens and plugins read them. */
    private static void saveConfig(JSONObject data) throws Exception {
        LocalDataUtile.saveDataForKey("config_allinfo_key", data.toString(), true, true, true);
        JSONObject config = data.optJSONObject("config");
        LocalDataUtile.saveDataForKey("config_key", getReturnData(config == null ? new JSONObject() : config).toString(), true, true, true);
        JSONObject ofd = data.optJSONObject("ofdConfig");
        LocalDataUtile.saveDataForKey("config_key_ofd", ofd == null ? null : getReturnData(ofd).toString(), true, true, true);
        if (data.has("portal")) {
            // NavBarUtile.getPortal reads the portals from here
            CMPSharedPreferenceUtil.saveValue("portalList", data.getJSONArray("portal").toString());
        }
    }

    /** Refreshes config and app list for a page (CMPAccountPlugin), which gets success or the error. */
    public static void refreshAppListAndConfigInfo(CordovaWebView webView, CallbackContext callbackContext) {
        initAPPConfigFromService(webView, false, new CMPResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ServerAppInfoManager.initAppInfo();
                callbackContext.success();
            }

            @Override
            public void onError(CMPErrorCode error) {
                callbackContext.error(error.getMessage());
            }
        });
    }

    /** Writes config, app list and the sign-in answer into the page's storage (localStorage). */
    public static void sysAll(CordovaWebView webView) {
        if (webView == null) return;
        UserInfo user = CMPUserInfoManager.getUserInfo();
        String[][] items = {
                {"config_key", LocalDataUtile.getDataForKey("config_key", true, true)},
                {"applist_key", LocalDataUtile.getDataForKey(ServerAppInfoManager.KEY, true, true)},
                {"login_info", user == null ? null : user.getLoginResult()}};
        StringBuilder js = new StringBuilder("javascript:(function(){");
        for (String[] item : items) {
            if (item[1] != null) {
                js.append("localStorage.setItem(").append(JSONObject.quote(item[0])).append(",")
                        .append(JSONObject.quote(item[1])).append(");");
            }
        }
        webView.loadUrl(js.append("})()").toString());
    }
}

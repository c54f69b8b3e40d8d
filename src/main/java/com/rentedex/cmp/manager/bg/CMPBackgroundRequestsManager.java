package com.rentedex.cmp.manager.bg;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.handler.CMPThreadStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.rongyun.RongyunManager;
import com.rentedex.rongyun.entity.RongConfigEntity;

import org.json.JSONObject;

/**
 * Work after sign-in that runs on its own: the server's custom start picture and sign-in style
 * (kept per server for the next start), and the IM connection with the IM settings of the
 * sign-in answer ("ucInfo").
 */
public class CMPBackgroundRequestsManager {
    private static final String KEY_START = "custom_start_page";
    private static final String KEY_LOGIN = "login_bg_page";

    /** The start screen's picture ("bg"), as last fetched for this server. */
    public static StartStyle getStartStyle() {
        StartStyle style = GsonUtil.fromJson(LocalDataUtile.getDataForKey(KEY_START, true), StartStyle.class);
        return style == null ? new StartStyle() : style;
    }

    /** The sign-in screen's style, as last fetched for this server. */
    public static LoginStyle getLoginStyle() {
        LoginStyle style = GsonUtil.fromJson(LocalDataUtile.getDataForKey(KEY_LOGIN, true), LoginStyle.class);
        return style == null ? new LoginStyle() : style;
    }

    public static void requestCustomStartPage(Context context) {
        fetch("/rest/m3/startPage/customStartPage", KEY_START);
    }

    public static void requestLoginBGPage(Context context) {
        fetch("/rest/m3/loginPage/loginStyle", KEY_LOGIN);
    }

    /** Keeps "data" of the answer under key; an answer without it forgets the old one. */
    private static void fetch(String path, String key) {
        String url = M3UrlUtile.getRequestV5Path(path);
        if (url == null) return;
        OkHttpRequestUtil.getAsync(url, new CMPThreadStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject data = new JSONObject(response).optJSONObject("data");
                    LocalDataUtile.saveDataForKey(key, data == null ? null : data.toString(), true, true);
                } catch (Exception e) {
                    LogUtils.e("CMPBackgroundRequestsManager", e.toString());
                }
            }

            @Override
            public void onError(JSONObject error) {
            }
        });
    }

    /** Connects the IM (ucType "rong") with the token and key of the sign-in answer. */
    public static void ucLogin(Activity activity) {
        JSONObject ucInfo = CMPUserInfoManager.getUcInfoJsonObj();
        if (activity == null || ucInfo == null || !"rong".equals(ucInfo.optString("ucType"))) return;
        new Thread(() -> {
            try {
                RongyunManager.getInstance().initRong(activity, GsonUtil.fromJson(ucInfo, RongConfigEntity.class));
            } catch (Exception e) {
                LogUtils.e("CMPBackgroundRequestsManager", "IM login failed: " + e);
            }
        }).start();
    }

    /** Connects the IM again when it is not connected. */
    public static void checkRongConnection(Activity activity) {
        if (!RongyunManager.getInstance().isRongConnection()) {
            ucLogin(activity);
        }
    }

    /** The start screen's picture: a URL, or from 7.1 SP1 JSON {"pad"|"phone": {"w*h": url}}. */
    public static class StartStyle {
        private String bg;

        public String getBg() {
            return TextUtils.isEmpty(bg) ? "" : bg;
        }
    }
}

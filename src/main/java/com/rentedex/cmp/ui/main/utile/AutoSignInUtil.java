package com.rentedex.cmp.ui.main.utile;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.ui.AutoSignDialog;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Wi-Fi attendance: on the office Wi-Fi the server signs the user in by itself; when it did, the
 * sign-in notice (AutoSignDialog) tells the user so.
 */
public class AutoSignInUtil {

    /** Runs on a worker thread (the main screen's start-up work). */
    public static void checkNotify(Activity activity) {
        try {
            WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String ssid = info == null ? null : info.getSSID();
            if (TextUtils.isEmpty(ssid) || WifiManager.UNKNOWN_SSID.equals(ssid)) {
                return;
            }
            String url = M3UrlUtile.getRequestV5Path("/rest/attendance/wifiSign?ssid=" + URLEncoder.encode(ssid, "UTF-8"));
            JSONObject sign = new JSONObject(OkHttpRequestUtil.getSyncString(url, 10000)).optJSONObject("data");
            if (sign == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                AutoSignDialog dialog = new AutoSignDialog(activity, sign.optInt("signType"), sign.optString("signTime"));
                dialog.setWifiName(dialog.fixSSID(ssid));
                dialog.show();
            });
        } catch (Exception e) {
            // no notice without an answer
        }
    }
}

/*
 * Reports app visibility to the server. A wake-up is sent when the app comes to the foreground and
 * a hide when it goes to the background, both as asynchronous POSTs. Requests are skipped for a
 * fixed set of setup and scanning screens, and when the server path resolves empty. The "data"
 * object from a wake-up response is saved into the most recent StateInfo record in Realm.
 */
package com.rentedex.cmp.manager.activity;

import android.app.Activity;
import android.text.TextUtils;

import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.object.StateInfo;
import com.rentedex.cmp.plugins.barcode.BarcodeScanActivity2;
import com.rentedex.cmp.plugins.barcode.HmsScanActivity;
import com.rentedex.cmp.ui.GuideActivity;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.LoginActivity;
import com.rentedex.cmp.ui.VPNAddActivity;
import com.rentedex.cmp.ui.serversite.ServerSiteActivity;

import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONException;
import org.json.JSONObject;

public class SendAppStateUtile {

    /**
     * 唤醒反唤醒
     */
    public static void sendWekeUpRequest(Activity activity) {
        // Sends {"client":"android"} to the wake-up endpoint; the result arrives later through the
        // handler.
        if (!isSendRequest(activity)) {
            return;
        }
        LogUtils.i("SendAppStateUtile", "wekeUp~~~~~~");
        String requestV5Path = M3UrlUtile.getRequestV5Path("/rest/m3/statistics/wakeUp");
        if (TextUtils.isEmpty(requestV5Path)) {
            return;
        }
        OkHttpRequestUtil.postAsync(requestV5Path, "{\"client\":\"" + "android" + "\"}", new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {

                LogUtils.i("SendAppStateUtile", "wekeUp~~~result~~" + result);
                // The Realm instance is opened inside the callback and closed in finally, so it is
                // released whether the update succeeds or fails.
                Realm instance = Realm.getDefaultInstance();
                try {
                    JSONObject dataResult = new JSONObject(result);
                    JSONObject data = dataResult.optJSONObject("data");
                    RealmResults<StateInfo> all = instance.where(StateInfo.class).findAll();
                    StateInfo stateInfo = null;
                    // Only the last StateInfo record is updated, and only when at least one exists
                    // and the response contains a "data" object; otherwise nothing is written.
                    if (all.size() > 0 && data != null) {
                        stateInfo = all.last();
                        instance.beginTransaction();
                        stateInfo.setHideParams(data.toString());
                        instance.commitTransaction();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (instance != null) {
                        instance.close();
                    }
                }
            }

            @Override
            public void onError(JSONObject error) {
                LogUtils.i("SendAppStateUtile", "wekeUp~~~erroe~~" + (error != null ? error.toString() : ""));
            }

        });
    }

    /**
     * 反唤醒
     */
    public static void hide(Activity activity) {
        // Sends {"statistic": -1} to the hide endpoint and only logs the response.
        if (!isSendRequest(activity)) {
            return;
        }
        String requestV5Path = M3UrlUtile.getRequestV5Path("/rest/m3/statistics/hide");
        if (TextUtils.isEmpty(requestV5Path)) {
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("statistic", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpRequestUtil.postAsync(requestV5Path, object.toString(), new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("SendAppStateUtile", "hide~~~~~~" + result);

            }

            @Override
            public void onError(JSONObject error) {
                LogUtils.i("SendAppStateUtile", "hide~~~erroe~~" + (error != null ? error.toString() : ""));
            }

        });
    }

    /**
     * Because && binds tighter than ||, a null activity returns true and allows the request. Any
     * other activity is allowed unless it is one of the seven excluded screen classes.
     */
    private static boolean isSendRequest(Activity activity) {
        return activity == null || !(activity instanceof LoginActivity) && !(activity instanceof ServerSiteActivity)
                && !(activity instanceof GuideActivity) && !(activity instanceof BarcodeScanActivity2)
                && !(activity instanceof HmsScanActivity) && !(activity instanceof LoadActivity)
                && !(activity instanceof VPNAddActivity);
    }
}

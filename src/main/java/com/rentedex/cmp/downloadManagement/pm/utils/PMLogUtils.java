/*
 * Sends diagnostic text to the server's paperless meeting log endpoint without blocking the
 * caller. Each message is written to the local debug log, then posted synchronously on a worker
 * from the shared cached thread pool. When a user is logged in, the text is prefixed with the
 * platform, a device id and the user's name. Send failures are only logged locally.
 */
package com.rentedex.cmp.downloadManagement.pm.utils;

import android.text.TextUtils;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.downloadManagement.pm.communicate.common.constant.Constants;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;

import org.json.JSONObject;

public class PMLogUtils {
    private static final String TAG = "PMLogUtils";
    /**
     * 往服务器发送日志信息
     */
    public static void saveLogToServer(final String logInfoStr) {
        try {
            Constants.CACHED_THREAD_POOL.execute(new Runnable() {

                @Override
                public void run() {
                    LogUtils.d(TAG, logInfoStr);
                    saveLogToServerInner(logInfoStr);
                }
            });
        } catch (Exception e) {
            // Errors while scheduling, such as a rejected task, are swallowed after a debug log.
            LogUtils.d(TAG, e.getMessage());
        }
    }

    private static void saveLogToServerInner(String logInfoStr) {
        String logInfo = logInfoStr;
        try {
            String url = M3UrlUtile.getRequestM3Path("/rentedex/rest/paperlessMeetingResource/log");
            UserInfo loginUserInfo = CMPUserInfoManager.getUserInfo();
            if (loginUserInfo != null) {
                // Falls back to the login name when the user name is empty; a message "x" becomes
                // "Android-<device id>: <name>: x".
                String userName = TextUtils.isEmpty(loginUserInfo.getUserName()) ? loginUserInfo.getLoginName() : loginUserInfo.getUserName();
                logInfo = String.format("Android-%s: %s: %s", DeviceUtils.getUuid(BaseApplication.getInstance()), userName, logInfoStr);
            }

            JSONObject params = new JSONObject();
            params.put("log", logInfo);
            // Blocks this worker thread until the server answers; a non-zero code or any exception
            // is only written to the local debug log.
            String responseStr = OkHttpRequestUtil.postSyncString(url, params.toString());
            JSONObject responseObject = new JSONObject(responseStr);
            if (responseObject.optInt("code") != 0) {
                LogUtils.d(TAG, "Error send log: " + logInfo);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "Error send log: " + logInfo + "\n" + e.getMessage());
        }
    }
}

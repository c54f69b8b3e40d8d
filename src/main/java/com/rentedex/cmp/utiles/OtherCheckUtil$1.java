package com.rentedex.cmp.utiles;

import android.app.Activity;

import com.rentedex.cmp.lib_http.handler.CMPThreadStringHttpResponseHandler;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * 检查更新请求的回调
 * 只有版本大于4.5.3才弹出更新提示
 */
final class OtherCheckUtil$1 extends CMPThreadStringHttpResponseHandler {
    final boolean isMain;
    final ServerInfo info;
    final Activity activity;
    final CallbackContext callbackContext;

    OtherCheckUtil$1(boolean isMain, ServerInfo info, Activity activity, CallbackContext callbackContext) {
        this.isMain = isMain;
        this.info = info;
        this.activity = activity;
        this.callbackContext = callbackContext;
    }

    /**
     * Reads the update check response and shows the prompt only for versions above "4.5.3" that
     * are not suppressed.
     */
    @Override
    public void onSuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            if (0 == code) {
                JSONObject data = jsonObject.getJSONObject("data");
                // This response carries the strategy as "upgradeStrategy"; 1 means forced.
                int type = data.optInt("upgradeStrategy");
                String version = data.optString("version");
                String downloadPageUrl = data.optString("downloadPageUrl");
                if (OtherCheckUtil.isShowVersionUpdate(version,
                        1 == type, this.isMain) && ServerInfoManager.compare(version, "4.5.3") > 0) {
                    String downloadurl = this.info.getServerurlForRentedex() + downloadPageUrl;
                    // The dialog has to be built on the UI thread, so it is posted there.
                    this.activity.runOnUiThread(() -> OtherCheckUtil.showUpdateDialog(this.activity, this.isMain, 1 == type, version, downloadurl, this.callbackContext));
                } else if (null != this.callbackContext) {
                    this.callbackContext.success();
                }
            } else if (null != this.callbackContext) {
                this.callbackContext.error("检测失败");
            }
        } catch (Exception e) {
            // Any parse failure, such as a missing "data" object, reports "检测失败" when a callback
            // exists.
            e.printStackTrace();
            if (null != callbackContext) {
                this.callbackContext.error("检测失败");
            }
        }
    }

    @Override
    public void onError(JSONObject errMsg) {
        if (null != callbackContext) {
            this.callbackContext.error("检测失败");
        }
    }
}

/*
 * Checks the office server for a newer Android client. checkUpdate sends an async GET to
 * clientVersion. UpdateCheckResponseHandler parses the reply and decides whether to prompt, then
 * shows the dialog on the UI thread or answers the Cordova callback directly. In the dialog,
 * confirm opens the download page and finishes every activity. Cancel either finishes every
 * activity (forced update) or records a per-version dismissal in shared preferences, which
 * isShowVersionUpdate reads on later checks. gotoH5ShowUpdate converts a response into an
 * UpdateInfo JSON for the web page.
 */
package com.rentedex.cmp.utiles;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.GravityEnum;
import com.google.gson.Gson;
import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.common.view.ordereddialog.OrderedMaterialDialog;
import com.rentedex.cmp.lib_http.handler.CMPThreadStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.utils.M3StaticValue;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class OtherCheckUtil {

    /** Asks the office server for the newest client; UpdateCheckResponseHandler prompts or answers the page. */
    public static void checkUpdate(Activity activity, boolean isMain, CallbackContext callbackContext) {
        // Without stored server info no URL can be built, so the page is told the check failed.
        ServerInfo info = ServerInfoManager.getServerInfo();
        if (info == null) {
            if (null != callbackContext) callbackContext.error("检测失败");
            return;
        }
        OkHttpRequestUtil.getAsync(info.getServerurlForRentedex() + "/rest/m3/appManager/clientVersion?client=android&version="
                + M3StaticValue.CHECK_UPDATE_VERSION, new UpdateCheckResponseHandler(isMain, info, activity, callbackContext));
    }

    /**
     * isMain and callbackUp are only used when a non-forced prompt is cancelled.
     */
    static void showUpdateDialog(Activity activity, boolean isMain, boolean forceUpdate, String version, String downloadurl, CallbackContext callbackUp) {
        OrderedMaterialDialog.Builder builder = new OrderedMaterialDialog.Builder(activity)
                .title(activity.getResources().getString(R.string.update_title))
                .titleGravity(GravityEnum.CENTER)
                .canceledOnTouchOutside(false)
                .cancelable(false);
        if (forceUpdate){
            builder.content("发现新版本" + version + ", 请更新后使用APP。\n取消将退出APP");
        }else {
            builder.content("发现新版本" + version + "，是否现在更新");
        }
        builder.positiveText("确定").onPositive((dialog, which) -> {
                    // If no app can open the download URL, a toast shows the URL instead. In both
                    // cases every activity on the stack is then finished.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(downloadurl));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        ToastCommonUtil.showToast("无法跳转浏览器，请前往" + downloadurl + "下载最新版本");
                    }
                    for (Activity activity1 : BaseApplication.getInstance().getActivityStack()) {
                        activity1.finish();
                    }
                }).negativeText("取消").onNegative(((dialog, which) -> {
                    // Cancelling a forced update closes every activity. Cancelling an optional one
                    // refreshes the page when not on the main screen, then remembers the
                    // dismissal.
                    if (forceUpdate){
                        for (Activity activity1 : BaseApplication.getInstance().getActivityStack()) {
                            activity1.finish();
                        }
                    }else {
                        if (!isMain && null != callbackUp) {
                            callbackUp.refreshCurrentHtml();
                        }
                        saveVersionUpdateCancel(version,forceUpdate);
                    }
                }))
                .build().show();
    }

    /**
     * 解析检查更新结果并以UpdateInfo的形式返回给H5
     */
    private static void gotoH5ShowUpdate(String response, CallbackContext callbackContext) throws Exception {
        // Without a callback there is no page to answer, so the response is not parsed.
        if (null == callbackContext) {
            return;
        }
        JSONObject jsonObject = new JSONObject(response);
        // optInt yields 0 when "code" is missing, so such a reply is treated as a result. A
        // missing "data" object throws to the caller.
        if (0 == jsonObject.optInt("code")) {
            JSONObject data = jsonObject.getJSONObject("data");
            int type = data.optInt("type");
            String version = data.optString("version");
            String downloadurl = ServerInfoManager.getServerInfo().getServerurlForRentedex() + data.optString("downloadPageUrl");
            // A type of 1 marks a forced update.
            boolean forceUpdate = 1 == type;
            UpdateInfo info = new UpdateInfo();
            if (forceUpdate) {
                info.setMessage("发现新版本" + version + ", 请更新后使用APP。\n取消将退出APP");
            } else {
                info.setMessage("发现新版本" + version + "，是否现在更新");
            }
            info.setLastversion(version);
            info.setDownloadurl(downloadurl);
            // The version is compared as text, character by character. "4.6.0" passes and gets
            // msgcode 3 (forced) or 4 (optional). "4.10.0" compares below "4.5.3" because '1' <
            // '5', so it gets 2.
            if (version.compareTo("4.5.3") > 0) {
                info.setMsgcode(forceUpdate ? "3" : "4");
            } else {
                info.setMsgcode("2");
            }
            info.setUpdatestrategy("");
            info.setTypeName("com.rentedex.m1.update.server.services.ValidateResult");
            // Gson uses the field names as JSON keys and by default leaves out null fields. Here
            // usable is left out, while the int version field is written as 0.
            String json = new Gson().toJson(info);
            callbackContext.success(new JSONObject(json));
        } else {
            // A non-zero code still calls success, but with no data.
            callbackContext.success();
        }
    }

    /**
     * Forced updates and non-main checks always prompt. Otherwise the per-version key decides, and
     * it defaults to true. For example, dismissing "5.0.0" stores SHOW_UPDATE_5.0.0=false, which
     * hides that version on later main checks.
     */
    static boolean isShowVersionUpdate(String version,boolean forceUpdate, boolean isMain){
        if (forceUpdate || !isMain) return true;
        return SpeechApp.getInstance().getSharedPreferences().getBoolean("SHOW_UPDATE_" + version, true);
    }

    private static void saveVersionUpdateCancel(String version, boolean forceUpdate) {
        // Forced updates are never recorded, so they prompt again on every check.
        if (forceUpdate) return;
        boolean isNeedShow = false;
        SpeechApp.getInstance().getSharedPreferences().edit().putBoolean("SHOW_UPDATE_" + version, isNeedShow).apply();
    }


    /**
     * A bean for Gson. Its field names become the JSON keys sent to the page, so renaming a field
     * changes the JSON.
     */
    public static class UpdateInfo {
        private String message;
        private String usable;
        private String lastversion;
        private int version;
        private String updatestrategy;
        private String downloadurl;
        private String msgcode;
        private String typeName;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getUsable() {
            return usable;
        }

        public void setUsable(String usable) {
            this.usable = usable;
        }

        public String getLastversion() {
            return lastversion;
        }

        public void setLastversion(String lastversion) {
            this.lastversion = lastversion;
        }

        public String getUpdatestrategy() {
            return updatestrategy;
        }

        public void setUpdatestrategy(String updatestrategy) {
            this.updatestrategy = updatestrategy;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        public void setDownloadurl(String downloadurl) {
            this.downloadurl = downloadurl;
        }

        public String getMsgcode() {
            return msgcode;
        }

        public void setMsgcode(String msgcode) {
            this.msgcode = msgcode;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }
    }


    /**
     * 检查更新请求的回调
     * 只有版本大于4.5.3才弹出更新提示
     */
    private static final class UpdateCheckResponseHandler extends CMPThreadStringHttpResponseHandler {
        /**
         * Values captured at request time, used when the asynchronous reply arrives.
         */
        final boolean isMain;
        final ServerInfo info;
        final Activity activity;
        final CallbackContext callbackContext;

        UpdateCheckResponseHandler(boolean isMain, ServerInfo info, Activity activity, CallbackContext callbackContext) {
            this.isMain = isMain;
            this.info = info;
            this.activity = activity;
            this.callbackContext = callbackContext;
        }

        @Override
        public void onSuccess(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.optInt("code");
                if (0 == code) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // An upgradeStrategy of 1 means a forced update. This feeds both the dismissal
                    // check and the dialog text.
                    int type = data.optInt("upgradeStrategy");
                    String version = data.optString("version");
                    String downloadPageUrl = data.optString("downloadPageUrl");
                    // A prompt needs both conditions: the version has not been dismissed (as
                    // decided above), and ServerInfoManager.compare ranks it above 4.5.3.
                    if (OtherCheckUtil.isShowVersionUpdate(version,
                            1 == type, this.isMain) && ServerInfoManager.compare(version, "4.5.3") > 0) {
                        String downloadurl = this.info.getServerurlForRentedex() + downloadPageUrl;
                        // The dialog is built on the UI thread. When it is shown, the callback is
                        // not answered here; only a non-forced cancel off the main screen touches
                        // it.
                        this.activity.runOnUiThread(() -> OtherCheckUtil.showUpdateDialog(this.activity, this.isMain, 1 == type, version, downloadurl, this.callbackContext));
                    } else if (null != this.callbackContext) {
                        // No prompt is needed, so the page gets success with no data.
                        this.callbackContext.success();
                    }
                } else if (null != this.callbackContext) {
                    this.callbackContext.error("检测失败");
                }
            } catch (Exception e) {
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


}

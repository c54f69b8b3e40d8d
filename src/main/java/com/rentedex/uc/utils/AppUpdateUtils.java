/*
 * Checks a remote app-distribution service for a newer build, then downloads and installs the APK.
 * checkUpdateByPgy sends a GET with the app key, version and API key, parses the response's "data"
 * object into PgyAppInfo and reports SUCCESS, LAST or FAIL through the callback. downloadApk takes
 * that PgyAppInfo, requires storage permission, saves the file to a fixed path while driving the
 * shared download dialog in DialogUtils, and installs the file on success. The static isChecking
 * flag is set when a check starts and cleared on failure or when no newer version exists.
 */
package com.rentedex.uc.utils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.permission.AndPermission;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.utils.DialogUtils;
import com.rentedex.uc.entity.AppUpdateResult;
import com.rentedex.uc.entity.PgyAppInfo;
import com.rentedex.uc.entity.UpdateCallBack;

import io.rong.imkit.widget.LoadingDialogFragment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AppUpdateUtils {

    /**
     * Public static flag that callers can read. It starts as true.
     */
    public static boolean isChecking = true;

    /**
     * 使用蒲公英检查更新
     */
    public static void checkUpdateByPgy(UpdateCallBack<PgyAppInfo> callBack) {
        AppUpdateUtils.isChecking = true;
        LoadingDialogFragment.newInstance("", "");
        Map<String, String> params = new HashMap<>();
        params.put("appKey", "YOUR_PGY_APP_KEY");
        // Debug builds report a fixed version of 1.0.0, so the server compares against that value
        // instead of the installed version name.
        if(AppUtils.isAppDebug()){
            params.put("buildVersion", "1.0.0");
        }else{
            params.put("buildVersion", AppUtils.getAppVersionName());
        }
        params.put("_api_key", "YOUR_PGY_API_KEY");

       // XUtilsHelper.get places these params in the query string. This callback overrides the
       // helper's logging defaults for success and error only.
       XUtilsHelper.get("检测更新", "https://www.pgyer.com/apiv2/app/check", params, new XUtilsHelper.CommonCallback<JSONObject>(){
           @Override
           public void onSuccess(JSONObject result) {
               // A null body or a missing "data" object counts as a failed check.
               if (result == null || result.optJSONObject("data") == null) {
                   callBack.finished(AppUpdateResult.FAIL, null);
                   isChecking = false;
                   return;
               }
               PgyAppInfo appInfo = JSON.parseObject(result.optJSONObject("data").toString(), PgyAppInfo.class);
               if (appInfo == null) {
                   isChecking = false;
                   callBack.finished(AppUpdateResult.FAIL, null);
                   return;
               }
               // On SUCCESS isChecking stays true. It is cleared on LAST and on every FAIL path.
               if (appInfo.getBuildHaveNewVersion()) {
                   callBack.finished(AppUpdateResult.SUCCESS, appInfo);
               } else {
                   isChecking = false;
                   callBack.finished(AppUpdateResult.LAST, appInfo);
               }
           }

           @Override
           public void onError(Throwable ex, boolean isOnCallback) {
               isChecking = false;
               callBack.finished(AppUpdateResult.FAIL, null);
           }
       });

    }

    public static void downloadApk(final PgyAppInfo appInfo, final UpdateCallBack<PgyAppInfo> callBack) {
        // A denial at either permission check reports FAIL_DOWNLOAD_APK with the same appInfo, and
        // no download starts.
        AndPermission.checkStoragePermission(ActivityUtils.getTopActivity(), result -> {
            if (!result) {
                callBack.finished(AppUpdateResult.FAIL_DOWNLOAD_APK, appInfo);
                return;
            }
            AndPermission.checkStoragePermission(ActivityUtils.getTopActivity(), result1 -> {
                if (!result1) {
                    callBack.finished(AppUpdateResult.FAIL_DOWNLOAD_APK, appInfo);
                    return;
                }
                DialogUtils.Companion.showDownloadDialog("下载更新中...");
                RequestParams params = new RequestParams(appInfo.getDownloadURL());
                // Every download is saved to the same update.apk path from getAppDownloadPath.
                params.setSaveFilePath(AppUpdateUtils.getAppDownloadPath());
                x.http().get(params, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onWaiting() {

                    }

                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        System.err.println("下载进度:" + current + "/" + total);
                        // The percentage comes from byte counts. For example, current 512000 of
                        // total 2048000 gives 25.0, which is sent as 25. Values at or above 100
                        // are clamped to 100.
                        double progress = current * 100.0 / total;
                        int progressInt = progress >= 100 ? 100 : (int) progress;
                        DialogUtils.Companion.updateDownloadProgress(progressInt);
                    }

                    @Override
                    public void onSuccess(File result) {
                        // On both success and error the dialog is dismissed first, before the
                        // install or the callback.
                        DialogUtils.Companion.dismissDownloadProgressDialog();
                        AppUtils.installApp(result);
                        callBack.finished(AppUpdateResult.SUCCESS_DOWNLOAD_APK, appInfo);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        DialogUtils.Companion.dismissDownloadProgressDialog();
                        callBack.finished(AppUpdateResult.FAIL_DOWNLOAD_APK, appInfo);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            });
        });
    }

    /**
     * Builds <files dir>/update/update.apk in app-private storage and creates the update directory
     * when it is absent.
     */
    public static String getAppDownloadPath() {
        File file = BaseApplication.getInstance().getFilesDir();
        File file1 = new File(file, "update");
        if (!file1.exists()) {
            file1.mkdirs();
        }
        return file1.getPath() + "/update.apk";
    }


}

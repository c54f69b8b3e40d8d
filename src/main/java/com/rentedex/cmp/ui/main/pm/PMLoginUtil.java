/*
 * Runs two flows for a paperless-meeting device on one shared singleton. In the first, a scanned
 * QR payload accepted by isPMQrCode is shown in a binding dialog, posted to the server and, on
 * success, stored in the "PaperlessDeviceInfo" preferences. In the second, paperlessSSOLogin goes
 * through SSO, loginM3, getOpeningConferenceForThisDevice and getConfigForPM (waiting for a
 * running app update if needed), each step continuing only from the previous step's success
 * callback. Each failing login step calls OnPMLoginListener.onFailed, and only the config success
 * calls onSuccess. gotoMeetingH5 then uses mH5Url and mDataMap, which only that chain fills. init
 * must supply the activity and listener first.
 */
package com.rentedex.cmp.ui.main.pm;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.extentions.RxJavaKt;
import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.RsaUtil;
import com.rentedex.cmp.common.utils.SharedPreferencesUtils;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.handler.CMPCheckSuccessStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseRequestIdHandler;
import com.rentedex.cmp.lib_http.handler.CMPThreadStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.HeaderUtile;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.activity.CMPBaseWebActivity;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.manager.AppConfingManager;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.manager.user.LoginUtile;
import com.rentedex.cmp.manager.user.SetWebViewCookieUtil;
import com.rentedex.cmp.plugins.uc.CMPChatPlugin;
import com.rentedex.cmp.ui.main.utile.NavBarUtile;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;
import com.rentedex.uc.AppContext;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ICordovaCookieManager;
import org.apache.cordova.WebviewManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 无纸化会议用户处理
 */
public class PMLoginUtil {

    private static final String TAG = "PMLoginUtil";
    /**
     * Config strings keyed by local-storage key. getConfigForPMReal fills it, gotoMeetingH5 writes
     * it into LocalDataUtile, and reset empties it.
     */
    private Map<String, String> mDataMap = new HashMap<>();
    /**
     * Held weakly so the singleton does not keep the activity alive. Callers read it through
     * getActivity and treat null as a failure.
     */
    private WeakReference<Activity> mWeakRefActivity;
    /**
     * Last listener registered by registerDownloadListener. It is checked so a second download
     * dialog is not opened while this one is still attached.
     */
    private CMPCheckUpdate.UpdateListener updateListener;
    /**
     * Meeting page path taken from "directLoadMeetH5page" in the mainCheckDevice reply and
     * resolved by gotoMeetingH5. reset sets it to "".
     */
    private String mH5Url;
    /**
     * Stores the "isScanning" flag, one "isDeviceBinding-" flag per server, and the fields saved
     * by saveDeviceBinding.
     */
    private SharedPreferencesUtils mSharedPreferencesUtils = new SharedPreferencesUtils(BaseApplication.getInstance(), "PaperlessDeviceInfo");
    private OnPMLoginListener mOnPMLoginListener;
    /**
     * QR payload accepted by isPMQrCode, with "server" added. It is cleared by saveDeviceBinding,
     * clearPMQrCodeResult, reset, or isQRCodeScaning when the preference flag is off.
     */
    private JSONObject mQrCodeResult;

    private PMLoginUtil() {
    }

    /**
     * Holder idiom: the instance is created when PMLoginUtilHolder is first loaded, and JVM class
     * initialisation makes that creation happen once even across threads.
     */
    public static final PMLoginUtil getInstance() {
        return PMLoginUtilHolder.sInstance;
    }

    /**
     * Replaces any earlier activity and listener. Until this runs, getActivity returns null, so
     * showPaperlessDeviceInfo and paperlessSSOLogin return early with no listener to notify.
     */
    public void init(Activity activity, OnPMLoginListener onPMLoginListener) {
        mWeakRefActivity = new WeakReference<>(activity);
        mOnPMLoginListener = onPMLoginListener;
    }

    /**
     * Clears the weak reference but keeps the wrapper object, so getActivity returns null until
     * init runs again. The listener and updateListener are left as they are.
     */
    public void reset() {
        mQrCodeResult = null;
        mH5Url = "";
        if (mWeakRefActivity != null) {
            mWeakRefActivity.clear();
        }
        mDataMap.clear();
        mSharedPreferencesUtils.putBooleanValue("isScanning", false);
    }

    private Activity getActivity() {
        if (mWeakRefActivity == null) return null;
        return mWeakRefActivity.get();
    }

    /**
     * 弹出设备信息窗口，并处理绑定事件
     */
    public void showPaperlessDeviceInfo() {
        // Nothing is shown unless a QR payload is pending and the activity is still alive.
        if (mQrCodeResult == null) return;
        String deviceName = DeviceUtils.getEnBrand() + " " + Build.MODEL;
        Activity activity = getActivity();
        if (activity == null) return;
        // The same DeviceUtils uuid serves as the visible Android ID and, encoded, as the device
        // "code" sent on binding.
        String androidId = DeviceUtils.getUuid(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View inflate = LayoutInflater.from(activity).inflate(R.layout.pm_dialog_paperless_deviceinfo, null, false);
        dialog.setView(inflate);
        TextView tvTips = (TextView) inflate.findViewById(R.id.tvTips);
        TextView tvError = (TextView) inflate.findViewById(R.id.tvError);
        TextView tvName = (TextView) inflate.findViewById(R.id.tvDeviceNameValue);
        TextView tvCatgoryValue = (TextView) inflate.findViewById(R.id.tvDeviceCatgoryValue);
        TextView tvAndroidIdValue = (TextView) inflate.findViewById(R.id.tvAndroidIdValue);
        Button btnBinding = (Button) inflate.findViewById(R.id.btnBinding);
        Button btnCancel = (Button) inflate.findViewById(R.id.btnCancel);
        ProgressBar loading = (ProgressBar) inflate.findViewById(R.id.loading);
        tvName.setText(deviceName);
        // The fixed category label matches the "client" value loginM3 sends for pad layouts.
        tvCatgoryValue.setText("androidpad");
        tvAndroidIdValue.setText(androidId);
        // Both values fall back to "" when the payload lacks "accountId" or "key", and they are
        // sent as they are.
        String accountId = mQrCodeResult.optString("accountId", "");
        String deviceBindKey = mQrCodeResult.optString("key", "");
        btnBinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons clear "isScanning" first. After either click, isQRCodeScaning
                // reports false and drops the payload unless saveDeviceBinding has already run.
                mSharedPreferencesUtils.putBooleanValue("isScanning", false);
                // The dialog stays open while the request runs. Only the success branch of
                // paperlessDeviceBinding dismisses it.
                paperlessDeviceBinding(deviceName, androidId, accountId, deviceBindKey, loading, tvTips, tvError, btnBinding, dialog);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSharedPreferencesUtils.putBooleanValue("isScanning", false);
                dialog.dismiss();
            }
        });
        // The dialog cannot be cancelled, so only the two buttons or a successful bind close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void paperlessDeviceBinding(String deviceName, String androidId, String accountId, String deviceBindKey, ProgressBar loading, TextView tvTips, TextView tvError, Button btnBinding, AlertDialog dialog) {
        // Body fields are device name, type 0, encoded device code, unit (accountId) and bind key.
        String saveurl = M3UrlUtile.getRequestM3Path("/rentedex/rest/paperlessMeetingResource/device/save");
        JSONObject object = new JSONObject();
        try {
            object.put("name", deviceName);
            object.put("type", 0);
            // Only the code sent to the server is passed through AndroidDesUtil.encode; the dialog
            // shows the plain value.
            object.put("code", AndroidDesUtil.encode(androidId));
            object.put("unitId", accountId);
            object.put("key", deviceBindKey);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        // The spinner is hidden again in both callbacks before any other UI change.
        loading.setVisibility(View.VISIBLE);
        OkHttpRequestUtil.postAsync(saveurl, object.toString(), new CMPCheckSuccessStringHttpResponseHandler() {
            @Override
            public void onSuccess(String returnValue) {
                loading.setVisibility(View.GONE);
                // An empty body is treated as a bind failure and shows the generic failure text.
                if (TextUtils.isEmpty(returnValue)) {
                    showErrorDialog(tvTips, tvError, btnBinding, BaseApplication.getInstance().getResources().getString(R.string.pm_bind_failed));
                } else {
                    try {
                        JSONObject object = new JSONObject(returnValue);
                        // Only a reply such as {"code":0,"data":"ok"} counts as bound. Then
                        // saveDeviceBinding persists the payload and the dialog is dismissed,
                        // whatever the save returns.
                        if (object.optInt("code") == 0) {
                            if ("ok".equals(object.optString("data"))) {
                                if (saveDeviceBinding()) {
                                    toastCenter(R.string.pm_bind_success);
                                } else {
                                    showErrorDialog(tvTips, tvError, btnBinding, BaseApplication.getInstance().getResources().getString(R.string.pm_bind_failed));
                                }
                                dialog.dismiss();
                                return;
                            }
                        }
                        // Any other parsed reply, for example {"code":1,"message":"x"}, shows the
                        // server message "x", which may be empty.
                        showErrorDialog(tvTips, tvError, btnBinding, object.optString("message"));
                    } catch (Exception e) {
                        LogUtils.e(TAG, e);
                        showErrorDialog(tvTips, tvError, btnBinding, BaseApplication.getInstance().getResources().getString(R.string.pm_bind_failed));
                    }
                }
            }

            @Override
            public void onError(JSONObject object) {
                loading.setVisibility(View.GONE);
                String errMsg = "";
                // errMsg stays "" when the error object has no "message".
                if (object != null && object.has("message")) errMsg += object.optString("message");
                LogUtils.e(TAG, object.toString() + "\n" + errMsg);
                showErrorDialog(tvTips, tvError, btnBinding, errMsg);
            }
        });
    }

    /**
     * Switches the dialog to its error state and hides the bind button, so the user can only
     * cancel. There is no retry from here.
     */
    private void showErrorDialog(TextView tvTips, TextView tvError, Button btnBinding, String errMsg) {
        tvTips.setText(R.string.pm_bind_exception);
        tvError.setText(errMsg);
        tvError.setVisibility(View.VISIBLE);
        btnBinding.setVisibility(View.GONE);
    }

    /**
     * The toast is skipped when the activity is gone.
     */
    private void toastCenter(int stringResId) {
        Activity activity = getActivity();
        if (activity == null) return;
        ToastCommonUtil.showToast(activity.getString(stringResId));
    }

    /**
     * 直接单点登录
     */
    public void paperlessSSOLogin() {
        Activity activity = getActivity();
        // Without an activity the chain ends at once through onFailed.
        if (activity == null){
            if (mOnPMLoginListener != null) mOnPMLoginListener.onFailed();
            return;
        }
        String uuid = DeviceUtils.getUuid(activity);
        // The raw ticket has the form "<uuid>#pm#<millis>". It is encoded, prefixed with "m3" and
        // then URL-escaped for the query string.
        String ticket = uuid + "#pm#" + System.currentTimeMillis();
        String ecodeTicket = "";
        try {
            ticket = "m3" + AndroidDesUtil.encode(ticket);
            ecodeTicket = URLEncoder.encode(ticket, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ssoUrl = String.format(M3UrlUtile.getRequestM3Path("/rentedex/login/sso?from=%s&ticket=%s"), "paperlessSSO", ecodeTicket);
        // Effectively final copy for the inner class. It holds the unescaped "m3" ticket, which
        // loginM3 places in a JSON body where no URL escaping is needed.
        String finalTicket = ticket;
        OkHttpRequestUtil.getAsync(ssoUrl, new CMPCheckSuccessStringHttpResponseHandler() {
            @Override
            public void onSuccess(String returnvalue) {
                // The SSO step counts as passed only when the body starts with "SSOOK". Anything
                // else, including an empty body, ends the chain.
                if (TextUtils.isEmpty(returnvalue) || !returnvalue.startsWith("SSOOK")) {
                    if (mOnPMLoginListener != null) mOnPMLoginListener.onFailed();
                    return;
                }
                loginM3(finalTicket);
            }

            @Override
            public void onError(JSONObject errorvalue) {
                if (mOnPMLoginListener != null) mOnPMLoginListener.onFailed();
            }
        });

    }

    /**
     * M3登录
     *
     * @param ticket
     */
    private void loginM3(String ticket) {
        Activity activity = getActivity();
        // The stored server info supplies the base URL for the login call, unlike the other
        // requests, which use getRequestM3Path.
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo == null || activity == null) {
            if (mOnPMLoginListener != null) mOnPMLoginListener.onFailed();
            LogUtils.e(TAG, "无纸化会议-登录失败，serverInfo is null");
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            BASE64Encoder encoder = new BASE64Encoder();
            obj.put("login_type", 0);
            // The client type follows the layout check: "androidpad" on pad layouts,
            // "androidphone" otherwise.
            obj.put("client", FeatureSupportControl.isPadLayout(activity) ? "androidpad" : "androidphone");
            obj.put("deviceCode", DeviceUtils.getUuid(AppContext.getInstance()));
            obj.put("timezone", DeviceUtils.getTimeZoneID());
            obj.put("ticket", ticket);

            // loginParams holds a nested JSON object serialised to a string. Its fixed "ticket" is
            // separate from the SSO ticket placed in obj above.
            JSONObject jsonObject = null;
            jsonObject = new JSONObject();
            try {
                jsonObject.put("ticket", "YgNgw4i0E6w19LEdVdHvAGr13GiDXnH8c5LzT3nts242276QoKvIbQ==");
            } catch (Exception e1) {
            }
            obj.put("loginParams", jsonObject.toString());

            // deviceID and sendTime are the device uuid and the current millis, each encrypted
            // with RsaUtil using the embedded public key and then Base64 encoded.
            byte[] encryptedData = RsaUtil.encryptByPublicKey(DeviceUtils.getUuid(AppContext.getInstance()).getBytes(),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQChDzcjw/rWgFwnxunbKp7/4e8w\n/UmXx2jk6qEEn69t6N2R1i/LmcyDT1xr/T2AHGOiXNQ5V8W4iCaaeNawi7aJaRht\nVx1uOH/2U378fscEESEG8XDqll0GCfB1/TjKI2aitVSzXOtRs8kYgGU78f7VmDNg\nXIlk3gdhnzh+uoEQywIDAQAB");
            byte[] sendTime = RsaUtil.encryptByPublicKey((System.currentTimeMillis() + "").getBytes(),
                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQChDzcjw/rWgFwnxunbKp7/4e8w\n/UmXx2jk6qEEn69t6N2R1i/LmcyDT1xr/T2AHGOiXNQ5V8W4iCaaeNawi7aJaRht\nVx1uOH/2U378fscEESEG8XDqll0GCfB1/TjKI2aitVSzXOtRs8kYgGU78f7VmDNg\nXIlk3gdhnzh+uoEQywIDAQAB");

            String deviceID = encoder.encode(encryptedData);
            obj.put("deviceID", deviceID);
            obj.put("sendTime", encoder.encode(sendTime));

        } catch (Exception e) {
            // On any exception the partly built obj is still posted.
            Log.e(TAG, e.getMessage());
        }
        String serverUrl = serverInfo.getServerurl();
        String loginUrl = serverUrl + M3UrlUtile.getVersionedUrlPath("/api/verification/login");

        // Posts JSON with a 10-second timeout to the versioned verification login path on the
        // stored server.
        OkHttpRequestUtil.postAsync("", loginUrl, obj.toString(),
                10 * 1000L, "application/json", null, false,
                new CMPThreadStringHttpResponseHandler(true, true) {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject o = new JSONObject(s);
                            String code = o.optString("code");
                            String message = o.optString("message");

                            // Any code other than "200", or a reply without response headers, ends
                            // the chain with onFailed. "-3005" falls into the same branch.
                            if ("-3005".equals(code) || !"200".equals(code) || getResponseHeaders() == null) {
                                if (mOnPMLoginListener != null) mOnPMLoginListener.onFailed();
                                LogUtils.e(TAG, "无纸化会议-登录失败，code:" + code + "，message:" + message);
                                return;
                            }
                            UserInfo userInfo = new UserInfo();
                            userInfo.setLoginResult(s);
                            userInfo.setServerID(serverInfo.getServerID());
                            userInfo.setLoginUrl(loginUrl);
                            // The login result is saved with next auto-login turned off.
                            userInfo.setNextAutoLogin(false);
                            // The response headers are cached here. gotoMeetingH5 later reads them
                            // back through getCacheMapHander to set the WebView cookies.
                            HeaderUtile.setCacheMapHander(getResponseHeaders().toMultimap());

                            // The login result is saved before the meeting lookup. The saved user
                            // info is later patched by saveUserInfo.
                            LoginUtile.saveLoginResult(s, userInfo, true);
                            getOpeningConferenceForThisDevice();
                        } catch (Exception e) {
                            if (mOnPMLoginListener != null) mOnPMLoginListener.onFailed();
                            LogUtils.e(TAG, "无纸化会议-登录失败，" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(JSONObject object) {
                        if (mOnPMLoginListener != null) mOnPMLoginListener.onFailed();
                        LogUtils.e(TAG, "无纸化会议-登录失败，" + object.toString());
                    }
                });
    }

    /**
     * 获取当前设备正在开的会议
     */
    private void getOpeningConferenceForThisDevice() {
        Activity activity = getActivity();
        if (activity == null) {
            if (mOnPMLoginListener != null) mOnPMLoginListener.onFailed();
            return;
        }
        String uuid = DeviceUtils.getUuid(activity);
        String requestM3Path = M3UrlUtile.getRequestM3Path("/rentedex/rest/paperlessAnonymousResource/mainCheckDevice");
        // Asks which meeting is open for this device, passing the device uuid as deviceCode.
        OkHttpRequestUtil.getAsync(requestM3Path + "?deviceCode=" + uuid, new CMPCheckSuccessStringHttpResponseHandler() {
            @Override
            public void onSuccess(String returnvalue) {
                try {
                    // The activity is checked again because it may have gone while the request was
                    // in flight.
                    if (getActivity() == null) {
                        if (mOnPMLoginListener != null) mOnPMLoginListener.onFailed();
                        return;
                    }
                    if (TextUtils.isEmpty(returnvalue)) {
                        if (mOnPMLoginListener != null) mOnPMLoginListener.onFailed();
                        return;
                    }

                    JSONObject object = new JSONObject(returnvalue);

                    // "data" must be a JSON object. A null, missing or non-object value ends the
                    // chain.
                    if (object.isNull("data") || object.optJSONObject("data") == null) {
                        if (mOnPMLoginListener != null) mOnPMLoginListener.onFailed();
                        return;
                    }
                    JSONObject data = object.optJSONObject("data");
                    // User info is updated before the URL check, so it changes even when a missing
                    // meeting page leads to onFailed.
                    saveUserInfo(data);
                    mH5Url = data.optString("directLoadMeetH5page");
                    if (!StringUtils.isEmpty(mH5Url)) {
                        // While an app update is downloading, config loading waits:
                        // registerDownloadListener calls getConfigForPM from its onFinish.
                        if (CMPCheckUpdate.isUpdating()) {
                            registerDownloadListener();
                        } else {
                            getConfigForPM();
                        }
                    } else {
                        if (mOnPMLoginListener != null) mOnPMLoginListener.onFailed();
                    }

                } catch (JSONException e) {
                    LogUtils.e(TAG, e);
                    if (mOnPMLoginListener != null) mOnPMLoginListener.onFailed();
                }
            }

            @Override
            public void onError(JSONObject object) {
                LogUtils.e(TAG, object.toString());
                if (mOnPMLoginListener != null) mOnPMLoginListener.onFailed();
            }
        });
    }

    /**
     * 存储用户信息
     */
    private void saveUserInfo(JSONObject data) {
        // Only login name, ID and name from "user" are overwritten on the stored user info. Other
        // fields set by saveLoginResult stay as they are.
        UserInfo mUserInfo = CMPUserInfoManager.getUserInfo(false);
        JSONObject user = data.optJSONObject("user");
        mUserInfo.setLoginName(user.optString("loginName"));
        mUserInfo.setUserID(user.optString("id"));
        mUserInfo.setUserName(user.optString("name"));
        CMPUserInfoManager.setUserInfo(mUserInfo);
    }

    /**
     * 获取config信息
     */
    private void getConfigForPM() {
        // Both outcomes are posted to the UI thread through RxJavaKt.runOnUiThread. Each lambda
        // returns "" as the value that function expects.
        getConfigForPMReal(new CMPResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                RxJavaKt.runOnUiThread(() -> {
                    if (mOnPMLoginListener != null) mOnPMLoginListener.onSuccess();
                    return "";
                });
            }

            @Override
            public void onError(CMPErrorCode errorCode) {
                RxJavaKt.runOnUiThread(() -> {
                    // On failure, every open Cordova WebView receives the config-completed event
                    // with a failure message, as well as the listener getting onFailed.
                    for (CordovaWebView cordovaWebView : WebviewManager.listCordovaWebView) {
                        cordovaWebView.loadUrl("javascript:cmp.event.trigger('M3ConfigOrApplistRequestCompleted',document,{type: \'config\',message:'数据获取失败'})");
                    }
                    if (mOnPMLoginListener != null) mOnPMLoginListener.onFailed();
                    return "";
                });
            }
        });
    }

    /**
     * 进入无纸化会议H5
     */
    public void gotoMeetingH5() {
        Activity activity = getActivity();
        // Requires a live CMPBaseWebActivity whose app view has a cookie manager. Otherwise
        // onFailed is called.
        if ((activity == null) || !(activity instanceof CMPBaseWebActivity)) {
            if (mOnPMLoginListener != null) mOnPMLoginListener.onFailed();
            return;
        }
        CMPBaseWebActivity webActivity = (CMPBaseWebActivity) activity;
        ICordovaCookieManager cordovaCookieManager = webActivity.getAppView().getCookieManager();
        if (cordovaCookieManager == null) {
            if (mOnPMLoginListener != null) mOnPMLoginListener.onFailed();
            return;
        }
        // The local m3datauprage.html page is loaded with auto=false before the delayed steps run.
        webActivity.loadUrl("file:///android_asset/m3datauprage.html?auto=false");
        // A Handler built without a Looper binds to the calling thread's looper, so this must be
        // called from a looper thread such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each config entry is saved with all three flags true before config sync and
                // cookie setup.
                for (Map.Entry<String, String> entry : mDataMap.entrySet()) {
                    LocalDataUtile.saveDataForKey(entry.getKey(), entry.getValue(), true, true, true);
                }

                AppConfingManager.sysAll(webActivity.getAppView());
                // Cookies come from the current session and from the headers cached in loginM3.
                SetWebViewCookieUtil.setCookieToWebView(cordovaCookieManager, CookieManager.getSession(), HeaderUtile.getCacheMapHander());
                for (CordovaWebView cordovaWebView : WebviewManager.listCordovaWebView) {
                    cordovaWebView.loadUrl("javascript:cmp.event.trigger('M3ConfigOrApplistRequestCompleted',document,{type: 'config'})");
                }
                // mH5Url is resolved to a local URL with mode 1 and opened in a new web view
                // activity. The current activity is then finished.
                String url = M3UrlUtile.getM3LocalUrl(mH5Url, 1);
                Intent intent = new Intent();
                intent.putExtra("url", url);
                CMPIntentUtil.startWebViewActivity(activity, null, intent);
                activity.finish();
            }
        }, 500);
    }

    private void registerDownloadListener() {
        Activity activity = getActivity();
        // Fails when the activity is gone or the previous listener is still registered, so two
        // download dialogs are never stacked.
        if ((activity == null) || (updateListener != null && CMPCheckUpdate.hasUpdateListener(updateListener))) {
            if (mOnPMLoginListener != null) mOnPMLoginListener.onFailed();
            return;
        }
        // A non-cancellable dialog shows download progress, and on error it offers retry or exit.
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        View customView = LayoutInflater.from(activity).inflate(R.layout.layout_download_app_hint, null, false);
        dialog.setView(customView);

        final View download_toast = customView.findViewById(R.id.download_toast);
        final View download_toast_img = customView.findViewById(R.id.download_toast_img);
        final View download_toast_progress = customView.findViewById(R.id.download_toast_progress);
        final TextView download_toast_text = (TextView) customView.findViewById(R.id.download_toast_text);
        final View download_toast_retry = customView.findViewById(R.id.download_toast_retry);
        final View download_error_exit = customView.findViewById(R.id.download_error_exit);
        final View download_error_views = customView.findViewById(R.id.ll_download_error);
        dialog.setCancelable(false);
        dialog.show();

        updateListener = new CMPCheckUpdate.UpdateListener() {
            // Latest progress string from onChange, shown by showUpdating.
            private String progress;

            @Override
            public void onChange(int downLength, int total, String curDownProgress) {
                this.progress = curDownProgress;
                Activity activity = getActivity();
                if (activity == null) {
                    // When the activity is gone this listener unregisters itself and fails the
                    // chain. onFinish does not unregister.
                    CMPCheckUpdate.removeCMPUpdateListener(this);
                    if (mOnPMLoginListener != null) mOnPMLoginListener.onFailed();
                    return;
                }
                // View updates are posted with runOnUiThread.
                activity.runOnUiThread(() -> showUpdating());
            }

            @Override
            public void onFinish() {
                Activity activity = getActivity();
                if (activity == null) {
                    if (mOnPMLoginListener != null) mOnPMLoginListener.onFailed();
                    return;
                }
                // Once the download finishes, the flow continues exactly as it would without an
                // update, through getConfigForPM.
                activity.runOnUiThread(() -> {
                    dialog.dismiss();
                    getConfigForPM();
                });
            }

            @Override
            public void onError(String message) {
                Activity activity = getActivity();
                if (activity == null) {
                    CMPCheckUpdate.removeCMPUpdateListener(this);
                    if (mOnPMLoginListener != null) mOnPMLoginListener.onFailed();
                    return;
                }
                activity.runOnUiThread(() -> {
                    // The error state shows the error image, text and the retry/exit row, and
                    // hides the progress bar.
                    download_toast.setBackgroundColor(activity.getResources().getColor(R.color.errormask_bgc));
                    download_toast_img.setVisibility(View.VISIBLE);
                    download_toast_progress.setVisibility(View.GONE);
                    download_toast_text.setText(R.string.app_update_error_hint);
                    download_toast_text.setTextColor(activity.getResources().getColor(R.color.hl_bgc3));
                    download_error_views.setVisibility(View.VISIBLE);
                    // Clicks are throttled. Retry restores the progress view before asking
                    // CMPCheckUpdate to retry.
                    AndroidUtil.throttleFirstClick(download_toast_retry, view -> {
                        showUpdating();
                        CMPCheckUpdate.retry();
                    });
                    // Exit logs out through CMPChatPlugin, opens the login screen and finishes
                    // this activity.
                    AndroidUtil.throttleFirstClick(download_error_exit, view1 -> {
                        dialog.dismiss();
                        CMPChatPlugin.doLogoutThings(activity, true);
                        CMPIntentUtil.toLoginActivity(activity, true, false);
                        activity.finish();
                    });
                });
            }

            private void showUpdating() {
                Activity activity = getActivity();
                if (activity == null) {
                    if (mOnPMLoginListener != null) mOnPMLoginListener.onFailed();
                    return;
                }
                download_toast.setBackgroundColor(activity.getResources().getColor(R.color.theme_bgc));
                download_toast_img.setVisibility(View.GONE);
                // The progress bar is made visible again after an error state hid it.
                if (download_toast_progress.getVisibility() != View.VISIBLE) {
                    download_toast_progress.setVisibility(View.VISIBLE);
                }
                // A null progress shows "0%". A value such as "45" shows "45%".
                download_toast_text.setText(activity.getResources().getString(R.string.download_hint, progress == null ? "0%" : progress + "%"));
                download_toast_text.setTextColor(activity.getResources().getColor(R.color.reverse_fc));
                download_error_views.setVisibility(View.GONE);
            }
        };
        // Registers the listener with CMPCheckUpdate, passing true.
        CMPCheckUpdate.addCMPUpdateListener(updateListener, true);
    }

    private void getConfigForPMReal(CMPResultCallback cmpResultCallback) {
        // Uses the current millis as the request ID, a 30-second timeout and the default headers.
        OkHttpRequestUtil.getAsync(System.currentTimeMillis() + "", M3UrlUtile.getRequestM3Path("/rentedex/rest/paperlessAnonymousResource/getConfigInfo"), 30 * 1000L, HeaderUtile.getDefHander(), new CMPStringHttpResponseRequestIdHandler(true, true) {
            @Override
            public void onSuccess(String returnValue, String requestId) {
                try {
                    JSONObject obj = new JSONObject(returnValue);
                    // A missing or null "data" is reported as error 1000.
                    if (obj.isNull("data")) {
                        cmpResultCallback.onError(new CMPErrorCode(1000, "获取getConfigInfo数据失败", "数据格式不对"));
                        LogUtils.e(TAG, "获取getConfigInfo数据失败" + ",数据格式不对");
                        return;
                    }
                    JSONObject dataObj = obj.getJSONObject("data");

                    // The whole "data" object is always stored under config_allinfo_key, before
                    // any other key.
                    mDataMap.put("config_allinfo_key", dataObj.toString());

                    // Without "config", the raw response body is stored as config_key and success
                    // is reported. The OFD and navigation steps are skipped.
                    if (!dataObj.has("config")) {
                        mDataMap.put("config_key", returnValue);
                        cmpResultCallback.onSuccess(returnValue);
                        return;
                    }

                    // With "config", config_key holds the AppConfingManager.getReturnData form of
                    // it, and config_key_ofd is added only when "ofdConfig" exists.
                    String netConfigInfo = AppConfingManager.getReturnData(dataObj.getJSONObject("config")).toString();
                    mDataMap.put("config_key", netConfigInfo);
                    if (dataObj.has("ofdConfig")) {
                        String netConfigInfoOFD = AppConfingManager.getReturnData(dataObj.getJSONObject("ofdConfig")).toString();
                        mDataMap.put("config_key_ofd", netConfigInfoOFD);
                    }

                    //获取导航栏信息
                    if (dataObj.has("portal")) {
                        // "portal" takes priority. "navBar" is used only when "portal" is absent.
                        JSONArray mPortalInfo = dataObj.getJSONArray("portal");
                        NavBarUtile.setPortal(mPortalInfo.toString());
                    } else if (dataObj.has("navBar")) {
                        NavBarUtile.setLocalNavBar(AppConfingManager.getReturnData(dataObj.getJSONObject("navBar")).toString());
                    }
                    // Success passes the raw response body to the callback.
                    cmpResultCallback.onSuccess(returnValue);
                } catch (Exception e) {
                    LogUtils.e(TAG, "获取getConfigInfo数据失败:" + e.toString());
                    cmpResultCallback.onError(new CMPErrorCode(1000, "获取getConfigInfo数据失败", e.toString()));
                }
            }

            @Override
            public void onError(JSONObject errorValue) {
                LogUtils.e(TAG, "获取getConfigInfo数据失败:" + errorValue.toString());
                // The error code comes from errorValue's "code", or 0 when it is absent.
                cmpResultCallback.onError(new CMPErrorCode(errorValue.optInt("code"), errorValue.optString("message"), errorValue.toString()));

            }
        });

    }

    /**
     * Reads the flag "isDeviceBinding-<serverurl>" for the stored server. It returns false when
     * there is no server info or its URL is empty.
     */
    public boolean isDeviceBinded() {
        if (ServerInfoManager.getServerInfo() != null && !TextUtils.isEmpty(ServerInfoManager.getServerInfo().getServerurl())) {
            // The flag matches the one written by saveDeviceBinding only if the scanned "server"
            // string equals this server URL.
            return mSharedPreferencesUtils.getBooleanValue("isDeviceBinding-" + ServerInfoManager.getServerInfo().getServerurl(), false);
        }
        return false;
    }

    /**
     * Adds "server" to the passed object even when the object is rejected. Only a payload
     * containing "isDeviceBinding" is kept, and it sets the "isScanning" flag.
     */
    public boolean isPMQrCode(String server, JSONObject jsonObject) {
        try {
            jsonObject.put("server", server);
            if (jsonObject.has("isDeviceBinding")) {
                mQrCodeResult = jsonObject;
                mSharedPreferencesUtils.putBooleanValue("isScanning", true);
                return true;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return false;
    }

    /**
     * Clears the pending payload and the flag. The return value is false every time.
     */
    public boolean clearPMQrCodeResult() {
        try {
            mQrCodeResult = null;
            mSharedPreferencesUtils.putBooleanValue("isScanning", false);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return false;
    }

    /**
     * The in-memory payload and the preference flag must both be present. If either is missing,
     * both are cleared and false is returned.
     */
    public boolean isQRCodeScaning() {
        if (mQrCodeResult == null || !mSharedPreferencesUtils.getBooleanValue("isScanning", false)) {
            mQrCodeResult = null;
            mSharedPreferencesUtils.putBooleanValue("isScanning", false);
            return false;
        }
        return mQrCodeResult != null;
    }

    /**
     * Needs a pending payload with a non-empty "server". It copies the payload's fields to
     * preferences and then drops the payload.
     */
    public boolean saveDeviceBinding() {
        if (mQrCodeResult == null || TextUtils.isEmpty(mQrCodeResult.optString("server"))) return false;
        String server = mQrCodeResult.optString("server");
        String isDeviceBinding = mQrCodeResult.optString("isDeviceBinding");
        String accountId = mQrCodeResult.optString("accountId");
        String bindingUrl = mQrCodeResult.optString("bindingUrl");
        String entryUrl = mQrCodeResult.optString("entryUrl");
        String deviceBindKey = mQrCodeResult.optString("key");
        // Boolean.valueOf is true only for "true" in any letter case. Any other value, or an
        // absent key, stores false.
        mSharedPreferencesUtils.putBooleanValue("isDeviceBinding-" + server, Boolean.valueOf(isDeviceBinding));
        mSharedPreferencesUtils.putStringValue("deviceBindKey", deviceBindKey);
        mSharedPreferencesUtils.putStringValue("accountId", accountId);
        mSharedPreferencesUtils.putStringValue("bindingUrl", bindingUrl);
        mSharedPreferencesUtils.putStringValue("entryUrl", entryUrl);
        mSharedPreferencesUtils.putBooleanValue("isScanning", false);
        mQrCodeResult = null;
        return true;
    }

    /**
     * Holds the one shared instance for getInstance.
     */
    private static class PMLoginUtilHolder {
        private static PMLoginUtil sInstance = new PMLoginUtil();
    }

    /**
     * onSuccess comes only from a successful config load in getConfigForPM. onFailed comes from
     * every failing step of the login chain and the update wait.
     */
    public interface OnPMLoginListener {
        void onSuccess();
        void onFailed();
    }


}

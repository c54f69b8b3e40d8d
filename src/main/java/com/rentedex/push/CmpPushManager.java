/*
 * Drives the app's push notifications: it obtains device push tokens, registers them with the
 * server, and turns notification settings into do-not-disturb calls. Settings come from a
 * JavaScript caller, the current settings endpoint or an older per-user endpoint, and each is
 * normalized into a PushConfigParm. The private setPushConfig then persists it and calls a
 * RongCallback. Token work goes through startPushWork, which picks vendor platforms by device
 * brand, initializes them and then answers a CallbackContext. It answers at once when a token is
 * already cached, otherwise when PushUtile reports a token arrival. Shared state is static: the
 * notification payload in NotifierIntentUtils.mapOptions, the token listener in PushUtile, and the
 * stored push context.
 */
package com.rentedex.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import channel.other.tool.ChannelUtil;

import com.google.gson.Gson;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.common.utils.LoadLogUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.object.PushToken;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.push.entity.PushConfigParm;
import com.rentedex.push.entity.PushRerturnParm;
import com.rentedex.push.manager.CmpPushConnectivityManager;
import com.rentedex.push.utiles.NotifierIntentUtils;
import com.rentedex.push.utiles.PushUtile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmpPushManager {


    /**
     * Log tag used by the mute sync and do-not-disturb log lines.
     */
    private static String TAG = "CmpPushManager";
    /**
     * Device registration path; it is combined with the server URL through
     * M3UrlUtile.getVersionedUrlPath rather than the V5 request path used by the settings
     * endpoints.
     */
    private static String REGISTER_PATH = "/api/pns/device/register";
    //设置推送新配置接口

    private static String SetPushConfig_PATH = "/rest/m3/config/user/new/message/setting";

    //获取推送配置
    private static String GetPushConfig_PATH = "/rest/m3/config/user/new/message/settings";



    /**
     * Holds the context passed to registerPushContext; each call replaces the previous one.
     */
    public static CmpPushContext cmpPushContext;

    /**
     * 获取推送消息参数
     *
     * @param callbackContext
     */
    public static void getRemoteNotification(CallbackContext callbackContext, Context context) {

        // The payload is read from a static slot filled elsewhere, so this call sees only what was
        // stored before it ran.
        Map<String, Object> mapOptions = NotifierIntentUtils.mapOptions;

        // With no stored payload the JavaScript side gets error code 1000 instead of an empty
        // object.
        if (mapOptions == null) {
            JSONObject jsonObject = CMPToJsErrorEntityUtile.creatError(1000, context.getString(R.string.param_error), "消息参数为空");
            callbackContext.error(jsonObject);
        } else {
            callbackContext.success(new JSONObject(mapOptions));
        }

        // Clearing after replying means each payload is delivered once; a second call before a new
        // notification gets the 1000 error.
        NotifierIntentUtils.mapOptions = null;

    }

    /**
     * 注册推送服务
     */
    public static void registerPushContext(CmpPushContext cmpPushContext1) {
        // Plain assignment, so only the most recent registration is kept.
        cmpPushContext = cmpPushContext1;
    }

    /**
     * 设置推送开关
     *
     * @param context
     * @param jsonObject
     */

    public static void setPushConfig(Context context, JSONObject jsonObject, RongCallback rongCallback) throws JSONException {
        // A null settings object does nothing, and the RongCallback is not called.
        if (jsonObject != null) {
            // opt returns the raw value, so both the string "1" and the number 1 become "1" here;
            // a missing key becomes "null" and a boolean becomes "true" or "false", and both of
            // those take the Gson branch below.
            String soundRemind = String.valueOf(jsonObject.opt("soundRemind"));
            //"1"/"0" 格式需要自己处理解析
            PushConfigParm pushConfigParm;
            // Flag-style input ("1"/"0") is merged field by field over the stored settings; any
            // other shape is mapped whole by Gson.
            if ("1".equals(soundRemind) || "0".equals(soundRemind)) {

                String useReceive = jsonObject.optString("useReceive", "1");
                String vibrationRemind = jsonObject.optString("vibrationRemind", "1");
                // Re-read as text so that the number 1 and the string "1" are compared the same
                // way below.
                soundRemind = jsonObject.optString("soundRemind", "1");
                String startReceiveTime = jsonObject.optString("startReceiveTime", "00:00:00");
                String endReceiveTime = jsonObject.optString("endReceiveTime", "23:59:59");

                // Start from the stored settings so that a rejected time falls back to the value
                // already saved.
                pushConfigParm = PushUtile.getPushTipParm(context);

                try {
                    String formatTime = "HH:mm";
                    // The position of the last colon picks the pattern: "08:30" has it at index 2
                    // and uses HH:mm, while "08:30:00" has it at index 5 and uses HH:mm:ss.
                    if (startReceiveTime.lastIndexOf(":") > 3) {
                        formatTime = "HH:mm:ss";
                    }
                    // The parsed value is discarded; the call serves only as a check, and if it
                    // throws, the catch keeps the stored start time.
                    AndroidKt.getTime(startReceiveTime, formatTime, Locale.getDefault());
                } catch (Exception ex) {
                    startReceiveTime = pushConfigParm.getStartReceiveTime();
                }

                try {
                    String formatTime = "HH:mm";
                    if (endReceiveTime.lastIndexOf(":") > 3) {
                        formatTime = "HH:mm:ss";
                    }
                    // Same check for the end time; on failure the stored end time is kept.
                    AndroidKt.getTime(endReceiveTime, formatTime, Locale.getDefault());
                } catch (Exception ex) {
                    endReceiveTime = pushConfigParm.getEndReceiveTime();
                }

                // An explicit JSON null reaches optString as the text "null", and this test leaves
                // the stored flag unchanged in that case; any value other than "1" turns the flag
                // off.
                if (useReceive != null && !"null".equals(useReceive)) {
                    pushConfigParm.setUseReceive("1".equals(useReceive));
                }

                if (vibrationRemind != null && !"null".equals(vibrationRemind)) {
                    pushConfigParm.setVibrationRemind("1".equals(vibrationRemind));
                }

                if (soundRemind != null && !"null".equals(soundRemind)) {
                    pushConfigParm.setSoundRemind("1".equals(soundRemind));
                }

                // Times are always written, either the validated input or the stored fallback
                // chosen above.
                pushConfigParm.setEndReceiveTime(endReceiveTime);
                pushConfigParm.setStartReceiveTime(startReceiveTime);


            } else {
                Gson gson = new Gson();
                // Field names in the incoming JSON must match PushConfigParm for Gson to fill
                // them; unknown keys are ignored and missing ones keep Gson's defaults.
                pushConfigParm = gson.fromJson(jsonObject.toString(), PushConfigParm.class);

            }
            // Hands off to the private overload, which persists the settings and applies them to
            // the callback.
            setPushConfig(context, pushConfigParm, rongCallback);
        }
    }


    /**
     * 同步静音模式
     */
    public static void setMuteConfigToServer(boolean isMute) {


        // The mute flag goes to the same setting endpoint path, resolved through the V5 request
        // path helper.
        String url = M3UrlUtile.getRequestV5Path(SetPushConfig_PATH);


        // The body carries the single field "mute", sent as the text "1" or "0" rather than a JSON
        // boolean.
        JSONObject muteJsonObject = new JSONObject();
        try {
            muteJsonObject.put("mute",isMute?"1":"0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Fire-and-forget: success is only logged, and failures are dropped by the empty onError.
        OkHttpRequestUtil.postAsync(url, muteJsonObject.toString(), new CMPStringHttpResponseHandler() {

                    @Override
                    public void onSuccess(String s) {

                        // Only a log line on success; no local state depends on the server's
                        // reply.
                        LogUtils.d(TAG,"setMuteConfigToServer success!");

                    }

                    // Errors are ignored, so a failed sync leaves the server unaware of the local
                    // mute state.
                    @Override
                    public void onError(JSONObject jsonObject) {

                    }
                }
        );
    }


    /**
     * 获取远程推送配置
     * 服务的配置
     */
    public static void getRemotePushConfig(final Context context, final RongCallback rongCallback) {

        //旧版本服务器走老的接口

        if(!ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_6_1_SP2)){
            //获取服务器配置
            CmpPushManager.getPNSSetting(context,rongCallback,null);

            // Servers that fail the version check are handled only by the older getPNSSetting
            // path, which is passed no finish listener.
            return;
        }

        //新接口
        final String aUrl = M3UrlUtile.getRequestV5Path(GetPushConfig_PATH);

        // The false argument marks the request start and the true call in onSuccess marks
        // completion in the load log.
        LoadLogUtils.httpLog("远程消息配置", aUrl, false);
        // Runs asynchronously; the settings are applied only from inside this handler, never
        // before this method returns.
        OkHttpRequestUtil.getAsync(aUrl, new CMPStringHttpResponseHandler() {
                    @Override
                    public void onSuccess(String s) {


                        LoadLogUtils.httpLog("远程消息配置", aUrl, true);
                        // A parse failure or a missing "data" object lands in the outer catch and
                        // only logs, so the current settings stay as they were.
                        try {
                            JSONObject jsonObject = new JSONObject(s);//外重data
                            String code = jsonObject.optString("code");
                            // Replies whose code is not "200" are silently skipped.
                            if ("200".equals(code)) {

                                JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                                // This endpoint names the fields mainSwitch, shake and ring, which
                                // map to receive, vibration and sound; each defaults to "1" when
                                // absent.
                                String useReceive = jsonObject2.optString("mainSwitch", "1");
                                String vibrationRemind = jsonObject2.optString("shake", "1");
                                String soundRemind = jsonObject2.optString("ring", "1");

                                // Defaults here are minute precision ("00:00", "23:59") and go
                                // through the same pattern check as seconds-precision input.
                                String startReceiveTime = jsonObject2.optString("startDate", "00:00");
                                String endReceiveTime = jsonObject2.optString("endDate", "23:59");


                                // Stored settings give the fallback times when the server's values
                                // fail to parse.
                                PushConfigParm pushConfigParm = PushUtile.getPushTipParm(context);

                                // Validation only: the parsed time is discarded, and on failure
                                // the stored start time is kept.
                                try {
                                    String formatTime = "HH:mm";
                                    if (startReceiveTime.lastIndexOf(":") > 3) {
                                        formatTime = "HH:mm:ss";
                                    }
                                    AndroidKt.getTime(startReceiveTime, formatTime, Locale.getDefault());
                                } catch (Exception ex) {
                                    startReceiveTime = pushConfigParm.getStartReceiveTime();
                                }

                                // Same check for the end time, keeping the stored value when the
                                // server's text does not parse.
                                try {
                                    String formatTime = "HH:mm";
                                    if (endReceiveTime.lastIndexOf(":") > 3) {
                                        formatTime = "HH:mm:ss";
                                    }
                                    AndroidKt.getTime(endReceiveTime, formatTime, Locale.getDefault());
                                } catch (Exception ex) {
                                    endReceiveTime = pushConfigParm.getEndReceiveTime();
                                }

                                //静音接口操作

                                if(jsonObject2.has("mute")){
                                    // The mute flag is saved locally under "multi_device_mute"
                                    // only when the server sends the key, so an older saved value
                                    // survives replies without it.
                                    LocalDataUtile.saveDataForKey("multi_device_mute",jsonObject2.optString("mute", "1"),true,true,true);
                                }

                                // "null" text from an explicit JSON null leaves the stored flag
                                // untouched; other values are true only when equal to "1".
                                if (useReceive != null && !"null".equals(useReceive)) {
                                    pushConfigParm.setUseReceive("1".equals(useReceive));
                                }

                                if (vibrationRemind != null && !"null".equals(vibrationRemind)) {
                                    pushConfigParm.setVibrationRemind("1".equals(vibrationRemind));
                                }

                                if (soundRemind != null && !"null".equals(soundRemind)) {
                                    pushConfigParm.setSoundRemind("1".equals(soundRemind));
                                }

                                // The server's times, or the stored fallbacks, replace the saved
                                // window.
                                pushConfigParm.setEndReceiveTime(endReceiveTime);
                                pushConfigParm.setStartReceiveTime(startReceiveTime);

                                // Persists and applies the merged settings through the shared
                                // private overload.
                                setPushConfig(context, pushConfigParm, rongCallback);
                            }
                        } catch (Exception e) {
                            // Catches parse errors and any exception thrown while applying the
                            // settings.
                            LogUtils.e("获取消息设置返回数据格式错误");
                        }
                    }


                    @Override
                    public void onError(JSONObject jsonObject) {
                        // Transport errors only log; nothing is retried.
                        LogUtils.e("获取消息设置状态错误!!!!");
                    }
                }
        );
    }


    /**
     * Older endpoint: reads per-user settings by user id, builds a fresh PushConfigParm and
     * notifies onPushSetFinish after applying it.
     */
    public static void getPNSSetting(final Context context, final RongCallback rongCallback, final OnPushSetFinish onPushSetFinish){
        // With no stored server info the method returns without a request or any callback.
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();

        if(serverInfo!=null){

            // The URL uses the server URL from getServerurlForRentedex plus the user id taken from
            // the current user info.
            OkHttpRequestUtil.getAsync(serverInfo.getServerurlForRentedex() + "/rest/pns/setting/get/" + CMPUserInfoManager.getUserInfo().getUserID(), new CMPStringHttpResponseHandler() {

                        @Override
                        public void onSuccess(String s) {

                            try {
                                // Any failure in the parsing below goes to the catch, so
                                // onPushSetFinish is not called.
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject jsonObject2 = jsonObject.optJSONObject("data");
                                // optString yields an empty string for a missing key, which fails
                                // the time check and so picks the fixed fallback.
                                String startReceiveTime = jsonObject2.optString("startDate");
                                String endReceiveTime = jsonObject2.optString("endDate");

                                try {
                                    String formatTime = "HH:mm";
                                    if (startReceiveTime.lastIndexOf(":") > 3) {
                                        formatTime = "HH:mm:ss";
                                    }
                                    AndroidKt.getTime(startReceiveTime, formatTime, Locale.getDefault());
                                } catch (Exception ex) {
                                    // Unlike the newer path, a bad start time falls back to the
                                    // full-day start "00:00:00" rather than the stored value.
                                    startReceiveTime = "00:00:00";
                                }

                                try {
                                    String formatTime = "HH:mm";
                                    if (endReceiveTime.lastIndexOf(":") > 3) {
                                        formatTime = "HH:mm:ss";
                                    }
                                    AndroidKt.getTime(endReceiveTime, formatTime, Locale.getDefault());
                                } catch (Exception ex) {
                                    // Likewise a bad end time falls back to "23:59:59", which with
                                    // the start fallback gives an all-day receive window.
                                    endReceiveTime = "23:59:59";
                                }

                                // settingContent is a JSON document held as a string, so it is
                                // parsed again and its "main" object supplies the flags.
                                String settingContent = jsonObject2.optString("settingContent");
                                JSONObject jsonObject3 = new JSONObject(settingContent).optJSONObject("main");

                                // Missing flags come back as an empty string, which is not "1", so
                                // they turn the feature off.
                                String useReceive = jsonObject3.optString("mainSwitch");
                                String soundRemind = jsonObject3.optString("ring");
                                String vibrationRemind = jsonObject3.optString("shake");

                                // A new object is used instead of the stored one, so every field
                                // is overwritten by the server's reply.
                                PushConfigParm pushConfigParm = new PushConfigParm();

                                pushConfigParm.setUseReceive("1".equals(useReceive));
                                pushConfigParm.setVibrationRemind("1".equals(vibrationRemind));
                                pushConfigParm.setSoundRemind("1".equals(soundRemind));

                                pushConfigParm.setEndReceiveTime(endReceiveTime);
                                pushConfigParm.setStartReceiveTime(startReceiveTime);

                                // Settings are applied before the finish listener runs, so the
                                // listener sees them already persisted.
                                setPushConfig(context, pushConfigParm, rongCallback);
                                // The listener is optional; getRemotePushConfig passes null.
                                if(onPushSetFinish!=null){
                                    onPushSetFinish.onFinish();
                                }

                            } catch (Exception e) {
                                LogUtils.e("获取消息提醒配置错误");
                            }
                        }

                        @Override
                        public void onError(JSONObject jsonObject) {
                            // Error replies only log; onPushSetFinish is not called.
                            LogUtils.e("获取消息提醒配置错误" + jsonObject.toString());
                        }
                    }
            );
        }
    }

    /**
     * Common end point of all settings paths: persist, reset PushUtile, then either turn on
     * do-not-disturb or set quiet hours.
     */
    private static void setPushConfig(Context context, PushConfigParm parm, RongCallback rongCallback) throws JSONException {


        // A null config returns before anything is persisted or applied.
        if (parm == null) {
            return;
        }

        // Persistence comes first, so the stored settings are updated even when the callback call
        // below throws.
        parm.serializationToSharee(context);
        // Called after saving and before the callback; the effect of clean is defined in
        // PushUtile.
        PushUtile.clean();

        //不接收消息时直接设置免打扰，否则设置免打扰时间段
        if (!parm.isUseReceive()) {
            LogUtils.d(TAG, "设置免打扰");
            // With receiving off only do-not-disturb is set and the time window is skipped.
            rongCallback.setDoNotDisturb();

            return;
        }

        LogUtils.d(TAG, "设置免打扰时间段为" + parm.getEndReceiveTime() + " " + parm.getStartReceiveTime());

        // The end of the receive window is passed first because quiet hours are its complement:
        // receiving 08:00 to 22:00 gives quiet hours from 22:00 to 08:00.
        rongCallback.setNotiQuietHours(parm.getEndReceiveTime(), parm.getStartReceiveTime());
    }


    /**
     * Maps the caller's JSON to PushConfigParm with Gson, persists it, and then starts token
     * retrieval, which answers the given callback.
     */
    public static void getRemoteNotificationToken(Activity context, JSONObject jsonObject, CallbackContext callbackContext) throws JSONException {
        // A null argument does nothing, and the callback is never answered.
        if (jsonObject != null) {
            Gson gson = new Gson();
            PushConfigParm pushConfigParm = gson.fromJson(jsonObject.toString(), PushConfigParm.class);
            pushConfigParm.serializationToSharee(context);
            PushUtile.clean();

            startPushWork(context, callbackContext);
        }
    }

    //注册离线消息，用当前用户注册
    public static void registerRemoteNotification(final Activity context, final boolean rongSuccess) {
        try {
            // An internal CallbackContext catches the token result from startPushWork and turns it
            // into a server registration instead of a reply to JavaScript.
            CallbackContext callbackContext = new CallbackContext("", null) {
                @Override
                public void success(final JSONObject tokenObj) {

                    try {


                        // Brand is read once and sent to the server as deviceBrand.
                        final String deviceBrand = DeviceUtils.getBrand();

                        final UserInfo user = CMPUserInfoManager.getUserInfo();

                        final JSONObject params = new JSONObject();

                        // The supported platform list is fixed at five names and does not depend
                        // on which tokens were found.
                        JSONArray registerPlatform = new JSONArray();
                        registerPlatform.put("baidu");
                        registerPlatform.put("xiaomi");
                        registerPlatform.put("huawei");
                        registerPlatform.put("oppo");
                        registerPlatform.put("vivo");
                        params.put("registerPlatform", registerPlatform);

                        //第一个token对应的平台作为deviceFirm
                        JSONObject tokens = tokenObj.optJSONObject("tokens");
                        // The firm is the first key in the tokens object; with no tokens or no
                        // keys, deviceFirm is left out of the payload.
                        if(tokens!=null){
                            
                            Iterator<String> keys = tokens.keys();

                            if(keys!=null&&keys.hasNext()){

                                String firm = keys.next();

                                if(firm!=null){
                                    params.put("deviceFirm",firm);
                                }
                            }
                            
                        }
                        // get throws when "tokens" is missing, which sends control to the catch
                        // below and records a failure.
                        params.put("registerNumber", tokenObj.get("tokens"));
                        params.put("deviceId", DeviceUtils.getUuid(context.getApplicationContext()));
                        params.put("deviceType", "androidphone");
                        params.put("userId", user.getUserID());
                        params.put("deviceBrand", deviceBrand);

                        // isBak is added only when a channel interface exists and reports
                        // isPushSetData; otherwise the key is absent.
                        if (ChannelUtil.getBaseInterface() != null && ChannelUtil.getBaseInterface().isPushSetData()) {
                            params.put("isBak", "1");
                        }

                        // The register URL joins the server URL with the versioned register path.
                        String registerURL = ServerInfoManager.getServerInfo().getServerurl() + M3UrlUtile.getVersionedUrlPath(REGISTER_PATH);


                        Log.d("推送注册", params.toString());
                        OkHttpRequestUtil.postAsync(registerURL, params.toString(), new CMPStringHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(String s) {
                                        // The outcome is saved under "push_result" only when
                                        // rongSuccess is false; otherwise success is silent.
                                        if (!rongSuccess) {

                                            // The stored text holds the sent payload and the raw
                                            // server reply, split by line breaks.
                                            LocalDataUtile.saveDataForKey("push_result", "离线消息注册成功:\n" + params.toString() + "\n" + s, true, false);
                                        }
                                    }

                                    @Override
                                    public void onError(JSONObject jsonObject) {
                                        LogUtils.e("注册离线消息失败！！" + jsonObject.toString());
                                        // Failure details, including the payload, are stored only
                                        // when rongSuccess is false; the log line is written
                                        // either way.
                                        if (!rongSuccess) {

                                            LocalDataUtile.saveDataForKey("push_result", "离线消息注册失败:\n" + params.toString() + "\n" + jsonObject.toString(), true, false);
                                        }
                                    }
                                }
                        );
                    } catch (Exception ex) {
                        LogUtils.e("注册离线消息失败！！");
                        if (!rongSuccess) {

                            // Exceptions while building or sending the request are stored with the
                            // exception text, again only when rongSuccess is false.
                            LocalDataUtile.saveDataForKey("push_result", "离线消息注册失败:\n\n" + ex.toString(), true, false);
                        }
                        ex.printStackTrace();
                    }
                }

                @Override
                public void error(JSONObject jsonObject) {
                    // Reached when startPushWork could not collect any token after a token
                    // arrival.
                    LogUtils.e("注册离线消息失败！！" + (jsonObject != null ? jsonObject.toString() : ""));
                    if (!rongSuccess) {

                        LocalDataUtile.saveDataForKey("push_result", "离线消息注册失败:\n获取token失败\n" + jsonObject.toString(), true, false);
                    }
                }
            };


            // Token retrieval may answer this callback immediately or later from the token
            // listener.
            startPushWork(context, callbackContext);

        } catch (Exception ex) {
            // Covers exceptions thrown while token retrieval is being started.
            LogUtils.e("注册离线消息失败！！");
            if (!rongSuccess) {

                LocalDataUtile.saveDataForKey("push_result", "离线消息注册失败:\n获取token失败\n" + ex.toString(), true, false);
            }
            ex.printStackTrace();
        }

    }

    public static void stopPushWork(Context contextFragmentActivity) {
        // Delegates to the connectivity manager; no state in this class is reset.
        CmpPushConnectivityManager.stopPushWork(contextFragmentActivity);
    }


    private static void startPushWork(final Activity context, final CallbackContext callbackContext) {
        // One-element holder so the token listener created later can read the chosen platform
        // list.
        final String[][] pushPlatforms = {null};

        String deviceBrand = DeviceUtils.getBrand();

        // The literal's endsWith is used, so a branch matches when the brand is a suffix of that
        // literal, for example an exact "xiaomi".
        if (("xiaomi").endsWith(deviceBrand)) {//小米
            pushPlatforms[0] = new String[]{"xiaomi"};
            LogUtils.d("pushLog", "register xiaomi");
            CmpPushConnectivityManager.initXiaoMi(context);
        } else if (("huawei").endsWith(deviceBrand)) {//华为
            pushPlatforms[0] = new String[]{"huawei"};
            LogUtils.d("pushLog", "register huawei");
            CmpPushConnectivityManager.initHuaWei(context);
        } else if ("vivo".endsWith(deviceBrand)) {

            pushPlatforms[0] = new String[]{"vivo"};
            LogUtils.d("pushLog", "register VIVO");

            CmpPushConnectivityManager.initVIVO(context);

        } else if ("oppo".endsWith(deviceBrand)) {
            pushPlatforms[0] = new String[]{"oppo"};
            LogUtils.d("pushLog", "register OPPO");
            CmpPushConnectivityManager.initOppO(context);
        } else if ("meizu".endsWith(deviceBrand)) {

            pushPlatforms[0] = new String[]{"meizu"};

            CmpPushConnectivityManager.initMeiZu(context);

        }else if ("honor".endsWith(deviceBrand)) {
            //优先走honor自己注册token的方案
            if(DeviceUtils.isSuperHonorPush()){
                pushPlatforms[0] = new String[]{"honor"};
                LogUtils.d("pushLog", "register HONOR");
                CmpPushConnectivityManager.initHonor(context);
            }else {
                //然后再走华为
                pushPlatforms[0] = new String[]{"huawei"};
                LogUtils.d("pushLog", "register huawei");
                CmpPushConnectivityManager.initHuaWei(context);
            }


        }else {
            // Unmatched brands start only one SDK here but look up tokens for two platforms, so a
            // cached token for either can satisfy the request.
            pushPlatforms[0] = new String[]{"xiaomi", "baidu"};
            LogUtils.d("pushLog", "register xiaomi and baidu");
            CmpPushConnectivityManager.initXiaoMi(context);
        }


        // First lookup uses honorErr false, so a missing honor token does not fall back to the
        // huawei token yet.
        PushRerturnParm pushRerturnParm = getPushReturnParm(pushPlatforms[0], false);
        if (pushRerturnParm != null) {
            // Clearing the listener stops a later token arrival from answering the callback a
            // second time.
            PushUtile.setOnTokenListener(null);
            callbackContext.success(pushRerturnParm.getJSONObject());
        } else {
            // Without a cached token, the reply waits for PushUtile to report a token arrival.
            PushUtile.setOnTokenListener(new PushUtile.OnTokenListener() {
                @Override
                public void onTokenArrival() {

                    // On arrival honorErr is true, so an honor device with no honor token can
                    // report its huawei token.
                    PushRerturnParm pushRerturnParm = getPushReturnParm(pushPlatforms[0], true);
                    if (pushRerturnParm != null) {
                        callbackContext.success(pushRerturnParm.getJSONObject());
                        // The listener is cleared only after a successful reply.
                        PushUtile.setOnTokenListener(null);
                    } else {
                        // A token arrival that still yields no usable token for the chosen
                        // platforms gives error code 1021.
                        JSONObject jsonObject = CMPToJsErrorEntityUtile.creatError(1021, context.getString(R.string.register_error), "注册离线消息失败！");
                        callbackContext.error(jsonObject);
                    }
                }
            });
        }
    }

    //最后传给HTML的数据

    private static PushRerturnParm getPushReturnParm(String[] pushPlatforms, boolean honorErr) {

        // Null platforms or no cached PushToken both return null, which callers treat as "no token
        // yet".
        if (pushPlatforms == null) {
            return null;
        }

        PushToken pushTokens = PushUtile.getPushToken();

        if (pushTokens == null) {
            return null;
        }

        // The platform list is copied into the result even for entries whose token turns out to be
        // empty.
        PushRerturnParm pushRerturnParm = new PushRerturnParm();

        pushRerturnParm.setPlatforms(pushPlatforms);
        boolean sendSuccess = false;
        for (String pushPlatform : pushPlatforms) {

            String token = null;

            // Each requested platform is paired with its getter on the cached PushToken.
            if (("baidu").endsWith(pushPlatform)) {//百度的推送
                token = pushTokens.getBaidu();
            } else if (("huawei").endsWith(pushPlatform)) {//华为的推送
                token = pushTokens.getHuawei();
            } else if (("xiaomi").endsWith(pushPlatform)) {//小米的推送
                token = pushTokens.getXiaomi();
            } else if (("vivo").endsWith(pushPlatform)) {//vivo的推送
                token = pushTokens.getVivo();
            } else if (("oppo").endsWith(pushPlatform)) {//oppo的推送
                token = pushTokens.getOppo();
            } else if (("meizu").endsWith(pushPlatform)) {//魅族的推送
                token = pushTokens.getMeizu();
            } else if (("honor").endsWith(pushPlatform)) {//honor的推送

               //1. 先看看honor自己的token
                token = pushTokens.getHonor();

                //2. 若等于空，则使用华为的token
                if(TextUtils.isEmpty(token)&&honorErr){
                    token = pushTokens.getHuawei();
                    // The key is renamed so the result reports which service actually issued the
                    // token.
                    pushPlatform = "huawei";
                }

            }


            // Null and empty tokens are skipped, so they never appear in the map and do not count
            // as success.
            if (token == null || ("").equals(token)) {
                continue;
            }

            // The map is created lazily, so a result that is returned always has a non-null tokens
            // map.
            if (pushRerturnParm.getTokens() == null) {
                pushRerturnParm.setTokens(new HashMap<String, String>());

            }
            // With the list {"xiaomi", "baidu"} and only a baidu token cached, the map holds one
            // entry, keyed "baidu".
            pushRerturnParm.getTokens().put(pushPlatform, token);
            sendSuccess = true;
        }
        // Returns null unless at least one platform produced a token.
        if (!sendSuccess) {
            return null;
        }
        return pushRerturnParm;
    }

    public void initRong4OPPO() {

    }


    /**
     * Receives the result of applying settings: either full do-not-disturb or a daily quiet
     * window.
     */
    public interface RongCallback {
        void setDoNotDisturb();

        /**
         * Parameters are the receive window's end and start, in that order, so together they
         * describe the quiet period.
         */
        void setNotiQuietHours(String endReceiveTime, String startReceiveTime);
    }

    /**
     * Called by getPNSSetting only after settings were parsed and applied without an exception.
     */
    public interface OnPushSetFinish{
        void onFinish();
    }

}

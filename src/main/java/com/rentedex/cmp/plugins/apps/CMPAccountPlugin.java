/*
 * Cordova plugin that answers JavaScript actions about the logged-in user, the server,
 * configuration, associated accounts, app-list refresh, font size and the privacy screen. execute
 * matches the action name and either replies at once or passes the same CallbackContext to a
 * private helper or manager that replies later. A handled action returns true, and an unknown
 * action returns false so that Cordova reports it as unsupported. Error replies are mostly objects
 * built by CMPToJsErrorEntityUtile with code 5000.
 */
package com.rentedex.cmp.plugins.apps;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.extentions.RxJavaKt;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.SharedPreferencesUtils;
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.manager.AppConfingManager;
import com.rentedex.cmp.manager.app.ServerAppInfoManager;
import com.rentedex.cmp.ui.PrivacyProtectionActivity;
import com.rentedex.cmp.ui.serversite.AssMsgListActivity;
import com.rentedex.cmp.ui.serversite.AssociatedAccountListActivity;
import com.rentedex.cmp.ui.serversite.PartJobManager;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * js调用cmp获取登录信息相关接口
 */
public class CMPAccountPlugin extends CordovaPlugin {

    //获取登录信息
    private final static String ACTION_getLoginInfo = "getLoginInfo";
    //设置登录信息
    private final static String ACTION_setLoginInfo = "setLoginInfo";
    //校验登陆密码
    private final static String ACTION_checkPassword = "checkPassword";
    //获取配置信息
    private final static String ACTION_getConfigInfo = "getConfigInfo";
    //获取服务器信息
    private final static String ACTION_getServerInfo = "getServerInfo";
    //跳转到关联账号列表
    private final static String ACTION_TO_ASSOCIATED_ACCOUNT_MANAGE = "openAssociateAccountList";
    //跳转到关联账号切换
    private final static String ACTION_TO_ASSOCIATED_ACCOUNT_SWITCH = "openAssociateAccountSwitcher";
    //关联账号状态
    private final static String ACTION_ASSOCIATED_ACCOUNT_STATE = "getAssociateAccountState";
    //获取应用列表和配置信息请求状态
    private final static String ACTION_getAppAndConfigRequestStatus = "getAppAndConfigRequestStatus";
    //刷新应用列表和配置信息
    private final static String ACTION_REFESH_APPLIST_CONFIG = "refreshAppListAndConfigInfo";
    //js引擎中设置字体大小
    private final static String ACTION_setFontSize = "setMinStandardFont";
    //js设置-显示隐私保护协议
    private final static String ACTION_SHOW_PRIVACY_PROTECTION = "showPrivacyProtection";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (ACTION_getLoginInfo.equals(action)) {
            getLoginInfo(callbackContext);
            return true;
        } else if (ACTION_setLoginInfo.equals(action)) {
            // setLoginInfo needs an object as the first argument. A missing or empty args array
            // gets a parameter error instead.
            if (args == null || args.length() == 0) {
                String param_error = SpeechApp.getInstance().getString(R.string.param_error);
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(5000, param_error, param_error));
            } else {
                JSONObject json = args.getJSONObject(0);
                setLoginInfo(json, callbackContext);
            }
            return true;
        } else if (ACTION_checkPassword.equals(action)) {
            if (args == null || args.length() == 0) {
                String param_error = SpeechApp.getInstance().getString(R.string.param_error);
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(5000, param_error, param_error));
            } else {
                JSONObject jsonObject = args.getJSONObject(0);
                // isNull is true both when the key is absent and when it holds JSON null, so
                // either case gets the parameter error.
                if (!jsonObject.isNull("password")) {
                    String pw = jsonObject.getString("password");
                    checkPassword(pw, callbackContext);
                } else {
                    String param_error = SpeechApp.getInstance().getString(R.string.param_error);
                    callbackContext.error(CMPToJsErrorEntityUtile.creatError(5000, param_error, param_error));
                }
            }
            return true;
        } else if (ACTION_getConfigInfo.equals(action)) {
            getConfigInfo(callbackContext);
            return true;
        } else if (ACTION_getServerInfo.equals(action)) {
            getServerInfo(callbackContext);
            return true;
        } else if (ACTION_TO_ASSOCIATED_ACCOUNT_MANAGE.equals(action)) {
            //跳转到关联账号管理页面
            Intent intent = new Intent(cordova.getActivity(), AssociatedAccountListActivity.class);
            // The list screen is opened with pushInDetailPad set to false. Success is sent as soon
            // as the activity starts, not when it closes.
            intent.putExtra("pushInDetailPad", false);
            cordova.startActivity(this, intent);
            callbackContext.success();
            return true;
        } else if (ACTION_TO_ASSOCIATED_ACCOUNT_SWITCH.equals(action)) {
            //跳转到关联账号切换页面
            Intent intent = new Intent(cordova.getActivity(), AssMsgListActivity.class);
            intent.putExtra("pushInDetailPad", false);
            cordova.startActivity(this, intent);
            callbackContext.success();
            return true;
        } else if (ACTION_ASSOCIATED_ACCOUNT_STATE.equals(action)) {
            //判断用户是否存在关联账号。
            PartJobManager.getPartJob(new PartJobManager.PartJobCallBack() {
                @Override
                public void onResult(ArrayList<PartJobManager.PartJob> list) {
                    try {
                        JSONObject jsonObject = new JSONObject();

                        // Removes part jobs whose org account id, compared as text, equals the
                        // current user's account id. The i-- checks the same index again, because
                        // a removal shifts the later items left.
                        for (int i = 0; i < list.size(); i++) {
                            PartJobManager.PartJob partJob = list.get(i);
                            String currentOrdId = CMPUserInfoManager.getUserInfo().getAccountID();
                            if (currentOrdId.equals("" + partJob.getOrgAccountId())) {
                                list.remove(i);
                                i--;
                            }
                        }
                        // state is 1 if any other part job remains or the current user has
                        // associated accounts, and 0 otherwise.
                        jsonObject.put("state", (list.size() > 0 || AssociatedAccountManager.queryAssociatedAccountOfCur().size() > 0) ? 1 : 0);
                        callbackContext.success(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            return true;

        } else if (ACTION_getAppAndConfigRequestStatus.equals(action)) {
            JSONObject object = new JSONObject();
            // Reports the two request-status values held in static fields of AppConfingManager.
            // The reply is a JSON string, not an object.
            object.put("applist", AppConfingManager.applistBack).put("config", AppConfingManager.configBack);
            callbackContext.success(object.toString());
            return true;
        } else if (ACTION_REFESH_APPLIST_CONFIG.equals(action)) {
            // AppConfingManager sends the reply through callbackContext itself.
            AppConfingManager.refreshAppListAndConfigInfo(webView, callbackContext);
            return true;
        } else if ("refreshAppList".equals(action)) {
            // The app list is fetched first, and on success initAppInfo rebuilds the local app
            // info before success is sent. Both replies are posted to the UI thread.
            ServerAppInfoManager.appList(new CMPResultCallback<Object>() {
                @Override
                public void onSuccess(Object obj) {
                    ServerAppInfoManager.initAppInfo();
                    RxJavaKt.runOnUiThread(() -> {
                        callbackContext.success();
                        return true;
                    });


                }

                @Override
                public void onError(CMPErrorCode error) {
                    RxJavaKt.runOnUiThread(() -> {
                        callbackContext.error(error.getMessage());
                        return true;
                    });
                }
            });

            return true;
        } else if (ACTION_setFontSize.equals(action)) {
            // If no object is at index 0, getJSONObject throws JSONException out of execute.
            JSONObject json = args.getJSONObject(0);
            setAppFontSize(json,callbackContext);
            return true;
        } else if(ACTION_SHOW_PRIVACY_PROTECTION.equals(action)) {
            //跳转到隐私保护协议页面
            Intent intent = new Intent(cordova.getActivity(),PrivacyProtectionActivity.class);
            cordova.startActivity(this,intent);
            callbackContext.success();
            return true;
        }
        return false;
    }

    /**
     * Accepts sizes 10 to 16, adds 3 and divides by 15 to get the stored fontScale. For example,
     * 12 gives 15/15 = 1.0, 10 gives about 0.87 and 16 gives about 1.27. A missing or non-integer
     * size gets the same error as an out-of-range one, and a local broadcast follows the success
     * reply.
     */
    private void setAppFontSize(JSONObject json,CallbackContext callbackContext) {
            try {
                int size = json.getInt("size");
                if (size < 10 || size > 16){
                    callbackContext.error(CMPToJsErrorEntityUtile.creatError(5000, "设置字体失败", "参数错误"));
                    return;
                }
                size += 3;
                SharedPreferencesUtils utils = new SharedPreferencesUtils(cordova.getActivity());
                float fontScale = size / 15f;
                utils.putFloatValue("fontScale",fontScale);

                callbackContext.success();
                LocalBroadcastManager.getInstance(cordova.getActivity())
                        .sendBroadcast(new Intent("com.rentedex.cmp.fontSetBroadcast"));
            } catch (JSONException e) {
                e.printStackTrace();
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(5000, "设置字体失败", "参数错误"));
            }
    }

    /**
     * 设置当前登录的信息
     *
     * @param json
     * @param callbackContext
     */
    private void setLoginInfo(JSONObject json, CallbackContext callbackContext) {
        // A non-null JSONObject always serialises to at least {}, so only a null json gets the
        // empty-value error.
        String data = json == null ? "" : json.toString();
        if (TextUtils.isEmpty(data)) {
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(5000, "设置的登录的值为空", "设置的登录的值为空"));
        } else {
            UserInfo userInfo = CMPUserInfoManager.getUserInfo();
            if (userInfo != null && json != null) {
                // The whole JSON text is stored as the login result, which getLoginInfo later
                // returns.
                userInfo.setLoginResult(data);
                CMPUserInfoManager.setUserInfo(userInfo);
                callbackContext.success();
            } else {
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(5000, "取不到当前用户", "取不到当前用户"));
            }
        }


    }

    /**
     * 校验密码
     *
     * @param pw
     * @param callbackContext
     */
    private void checkPassword(String pw, CallbackContext callbackContext) {
        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        if (userInfo == null) {
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(5000, "取不到当前用户", "取不到当前用户"));
        } else if(userInfo.getLoginType().equals(UserInfo.LoginType.phoneVerifyTabByMsg)){
            String url = M3UrlUtile.getRequestM3Path("/rentedex/rest/password/retrieve/validateOldPwd");
            String parm = "";
            try {
                // The password is DES-encoded and wrapped as {"formerpassword": ...}. If encoding
                // throws, the body stays an empty string and is still posted.
                parm = "{\"formerpassword\":\"" + AndroidDesUtil.encode(pw) + "\"}";
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
            OkHttpRequestUtil.postAsync(url, parm,new CMPStringHttpResponseHandler(true) {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String code = json.optString("code");
                        // Only a response code of "200" counts as a match. Parse failures and
                        // request errors reply "0".
                        if (code.equals("200")) {
                            callbackContext.success("1");
                        } else {
                            callbackContext.success("0");
                        }
                    } catch (Exception e) {
                        LogUtils.e(e.toString());
                        callbackContext.success("0");
                    }
                }

                @Override
                public void onError(JSONObject jsonObject) {
                    callbackContext.success("0");
                }
            });

        }else {
            try {
                // The stored password may be plain or DES-encoded, so the input is compared with
                // the stored value as it is and after decoding. A decode failure replies "0".
                if (pw.equals(userInfo.getUserPassword()) || pw.equals(AndroidDesUtil.decode(userInfo.getUserPassword()))) {
                    callbackContext.success("1");
                } else {
                    callbackContext.success("0");
                }
            } catch (Exception e) {
                callbackContext.success("0");
            }
        }
    }

    /**
     * 获取登录信息
     *
     * @param callbackContext
     */
    private void getLoginInfo(CallbackContext callbackContext) {

        UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        if (userInfo == null) {
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(5000, "取不到当前用户", "取不到当前用户"));
        } else {
            // Replies with the login JSON text that setLoginInfo stored.
            callbackContext.success(userInfo.getLoginResult());
        }
    }

    /**
     * 获取m3配置信息
     *
     * @param callbackContext
     */
    private void getConfigInfo(CallbackContext callbackContext) {
        String key = "config_key";
        // Reads the cached configuration under config_key and replies with its data member as a
        // string. A missing data member and unparsable JSON both end in the failure error.
        String json_seriration = LocalDataUtile.getDataForKey(key, true, true);
        if (TextUtils.isEmpty(json_seriration)) {
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(5000, "配置信息为空", "配置信息为空"));
        } else {
            try {
                JSONObject jso = new JSONObject(json_seriration);
                if (jso.has("data")) {
                    callbackContext.success(jso.get("data").toString());
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(5000, "获取配置信息失败", "获取配置信息失败"));
        }
    }

    /**
     * 获取服务器信息
     *
     * @param callbackContext
     */
    private void getServerInfo(CallbackContext callbackContext) {
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if (serverInfo == null) {
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(5000, "服务器信息为空", "服务器信息为空"));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                String model = serverInfo.getScheme();
                // The scheme is lowercased and sent as model, together with the server id, host
                // and port. All values are sent as one JSON string.
                model = model.toLowerCase();
                String identifier = serverInfo.getServerID();
                String ip = serverInfo.getHost();
                String port = serverInfo.getPort();
                jsonObject.put("model", model);
                jsonObject.put("identifier", identifier);
                jsonObject.put("ip", ip);
                jsonObject.put("port", port + "");
                callbackContext.success(jsonObject.toString());
            } catch (JSONException e) {
                callbackContext.error(CMPToJsErrorEntityUtile.creatError(5000, "数据错误", "转化为json格式错误" + e.toString()));
                e.printStackTrace();
            }


        }
    }
}

/*
 * Cordova plugin that links the web front end to native server, login and session state. execute
 * routes each action name to a private handler. The save handlers store the whole incoming JSON
 * through ServerInfoManager under its serverID, reset static apps, and may run an update check
 * whose listener streams progress to the same JS callback. saveLoginResult builds a UserInfo and a
 * SessionInfo from the login payload, pushes the session cookie into the WebView, starts
 * background work and tags crash reports. The query actions read state saved by earlier calls, so
 * they depend on a prior server save or login.
 */
package com.rentedex.cmp.plugins.apps;

import android.content.Intent;
import android.net.Uri;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.RepeatLoginUtil;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.lib_http.utile.HeaderUtile;
import com.rentedex.cmp.lib_offlinecontact.service.OffContactService;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.m3_base.receiver.ShowDialogBroadReciver;
import com.rentedex.cmp.m3_base.utils.SpeechRobotUtil;
import com.rentedex.cmp.manager.bg.CMPBackgroundRequestsManager;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.manager.user.SetWebViewCookieUtil;
import com.rentedex.cmp.speech.data.manager.SpeechAuthManager;
import com.rentedex.cmp.speech.data.manager.SpeechRobotSettingManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个服务器地址加载后的服务器信息等系统级的东西都保存在这个类里面
 */
public class CMPServerPlugin extends CordovaPlugin{

    /**
     * js那边调用保存服务器信息的条件为: 登陆、服务器设置界面信息发生改变
     * 原生这边在登陆、服务器设置界面发生改变的时候应该调用这个方法，并且在ServerInfoManager中保存到数据库
     *
     * 不管是登陆还是服务器设置信息发生改变的时候，都是调用这一个方法
     */
    private final static String SAVE_ACTION = "saveServerInfo";

    /**
     * 前端調用設置修改方法走這個action
     */
    private final static String SAVESETTIONS_ACTION = "saveServerSettings";

    /**
     * 登陸成功之後J S端會調用這個接口返回用戶信息
     */
    private final static String SAVELOGINRESULT_ACTION = "saveLoginResult";

    /**
     * 在退出登陸時js端會調用這個接口，通知語音助手退出
     */
    private final static String ACTION_CLEARLOGINRESULT = "clearLoginResult";

    /**
     * 展示session失效信息的Action
     */
    private final static String ACTION_SHOWALERT = "showSessionInvalidAlert";

    /**
     * 是被关联的账号么
     */
    private final static String ACTION_IS_ASSOCIATED_SERVER = "isAssociatedServer";

    /**
     * 当前账号是否为令牌登录
     */
    private final static String ACTION_IS_LOGIN_BY_MOKEY = "isLoginByMokey";


    /**
     * 获取组织编号
     */
    private final static String ACTION_GET_ORGCODE = "getOrgCode";



    /**
     * Each recognised action returns true once its handler has been started; any other name
     * returns false, which Cordova reports to JS as an unknown action. optJSONObject(0) yields
     * null when the first argument is missing or is not an object, and the handlers read from it
     * directly, so callers must pass an object.
     */
    @Override
    public boolean execute(String action, JSONArray args,CallbackContext callbackContext) throws JSONException {
        if(action.equals(SAVE_ACTION)){
            saveServerInfo(args.optJSONObject(0),callbackContext);
            return true;
        }
        if(action.equals(SAVESETTIONS_ACTION)){
            saveServerSettings(args.optJSONObject(0),callbackContext);
            return true;
        }
        if(action.equals(SAVELOGINRESULT_ACTION)){
            saveLoginResult(args.optJSONObject(0),callbackContext);
            return true;
        }
        if(action.equals(ACTION_CLEARLOGINRESULT)){
            clearLoginResult(callbackContext);
            return true;
        }
        if(action.equals(ACTION_SHOWALERT)){
            showSessionInvalidAlert(callbackContext,args.optJSONObject(0));
            return true;
        }
        if(action.equals(ACTION_IS_ASSOCIATED_SERVER)){
            // Replies 1 only when server info is stored and it came from an associated account;
            // with no stored server it replies 0.
            callbackContext.success(ServerInfoManager.getServerInfo()!= null && ServerInfoManager.getServerInfo().isFromAssAccount() ? 1 : 0);
            return true;
        }
        if(action.equals(ACTION_IS_LOGIN_BY_MOKEY)){
            // Calls getUserInfo without a null check, so a logged-in user must already have been
            // saved by saveLoginResult.
            callbackContext.success(CMPUserInfoManager.getUserInfo().getLoginType() == UserInfo.LoginType.TYPE_MOKEY?1:0);
            return true;
        }
        if(action.equals(ACTION_GET_ORGCODE)){
            // Falls back to an empty string when there is no server or no org code, so JS always
            // receives a string.
            callbackContext.success(ServerInfoManager.getServerInfo()!= null && ServerInfoManager.getServerInfo().getOrgCode()!=null ? ServerInfoManager.getServerInfo().getOrgCode(): "");
            return true;
        }
        return false;
    }

    /**
     * 保存服务器信息
     * 调用这个接口的时候，js应该传递来了一个ServerInfo,这个东西
     *
     * 我们应该生成一个ServerInfo对象，并传递给ServerInfoManager进行保存
     * @param data 服务器信息
     */
    private void saveServerInfo(JSONObject data,final CallbackContext callbackContext){
        // The entire JS object is kept as raw JSON text; optString gives "" for serverID when that
        // key is absent.
        String jsonString = data.toString();
        String serverId = data.optString("serverID");
        ServerInfoRealmObject realmObject = new ServerInfoRealmObject();
        realmObject.setServerID(serverId);
        realmObject.setJsonString(jsonString);
        // Static apps are reset only after the new server record has been handed to
        // ServerInfoManager.
        ServerInfoManager.setServerInfoByRealm(realmObject);

        //重新设置静态应用
        MAppManager.resetStaticApps();

        //检测更新
        boolean needCheckUpdate = data.optBoolean("needCheckUpdate");
        // optBoolean defaults to false, so when the flag is absent no update check runs and this
        // method sends no result on callbackContext.
        if(needCheckUpdate){
            CMPCheckUpdate.check(new CMPCheckUpdate.DownloadListener() {
                @Override
                public void isDownloadFinish(boolean message) {
                    // A false result sends nothing. A true result calls success without
                    // keepCallback, which closes the callback. If building the JSON fails, a bare
                    // success is sent instead.
                    if(message){
                        JSONObject jsonObject = new JSONObject();
                        try{
                            jsonObject.put("code","57002");
                            jsonObject.put("message",cordova.getActivity().getString(R.string.app_download_finish_tip));
                            callbackContext.success(jsonObject);
                        }catch(JSONException e){
                            callbackContext.success();
                        }
                    }
                }

                @Override
                public void isDownloadStart() {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", "57001");
                        jsonObject.put("message", cordova.getActivity().getString(R.string.app_download_start_tip));
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
                        // keepCallback keeps the JS callback open so the later finish or error
                        // result can still arrive on it.
                        pluginResult.setKeepCallback(true);
                        callbackContext.sendPluginResult(pluginResult);
                    }catch (JSONException e){

                    }
                }

                @Override
                public void isDownloadError(int message) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", "57003");
                        jsonObject.put("message", cordova.getActivity().getString(R.string.app_download_fail_tip));
                        // The error result also keeps the callback open. The int passed to
                        // isDownloadError is not forwarded to JS.
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
                        pluginResult.setKeepCallback(true);
                        callbackContext.sendPluginResult(pluginResult);
                    }catch (JSONException e){

                    }
                }
            });
        }

    }


    /**
     * Stores the server record exactly as saveServerInfo does, but always runs the update check
     * and ignores any needCheckUpdate flag.
     */
    private void saveServerSettings(JSONObject data,final CallbackContext callbackContext){
        String jsonString = data.toString();
        String serverId = data.optString("serverID");
        ServerInfoRealmObject realmObject = new ServerInfoRealmObject();
        realmObject.setServerID(serverId);
        realmObject.setJsonString(jsonString);

        ServerInfoManager.setServerInfoByRealm(realmObject);

        //重新设置静态应用
        MAppManager.resetStaticApps();

        // The listener matches the one in saveServerInfo: codes "57001" and "57003" keep the
        // callback open, and code "57002" closes it.
        CMPCheckUpdate.check(new CMPCheckUpdate.DownloadListener() {
            @Override
            public void isDownloadFinish(boolean message) {
                if(message){
                    JSONObject jsonObject = new JSONObject();
                    try{
                        jsonObject.put("code","57002");
                        jsonObject.put("message",cordova.getActivity().getString(R.string.app_download_finish_tip));
                        callbackContext.success(jsonObject);
                    }catch(JSONException e){
                        callbackContext.success();
                    }
                }
            }

            @Override
            public void isDownloadStart() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", "57001");
                    jsonObject.put("message", cordova.getActivity().getString(R.string.app_download_start_tip));
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
                    pluginResult.setKeepCallback(true);
                    callbackContext.sendPluginResult(pluginResult);
                }catch (JSONException e){

                }
            }

            @Override
            public void isDownloadError(int message) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", "57003");
                    jsonObject.put("message", cordova.getActivity().getString(R.string.app_download_fail_tip));
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
                    pluginResult.setKeepCallback(true);
                    callbackContext.sendPluginResult(pluginResult);
                }catch (JSONException e){

                }
            }
        });

    }


    private void saveLoginResult(JSONObject jsonObject,CallbackContext callbackContext){
        // Success is acknowledged before any work, so JS never waits on the steps below and never
        // sees their failures.
        callbackContext.success();
        String userID = jsonObject.optString("userID");
        String userName = jsonObject.optString("userName");
        String loginName = jsonObject.optString("loginName");
        final String jsessionID = jsonObject.optString("jsessionId");
        String loginUrl = jsonObject.optString("loginUrl");
        String accountID = jsonObject.optString("accountID");
        String departmentID = jsonObject.optString("departmentID");
        String levelID = jsonObject.optString("levelID");
        String postID = jsonObject.optString("postID");
        String userPassword = jsonObject.optString("userPassword");

        //设置密码相关通知需要的信息
        boolean isPasswordStrong = jsonObject.optBoolean("passwordStrong",true);
        boolean isPasswordOvertime = jsonObject.optBoolean("passwordOvertime",false);
        boolean isPasswordChangeForce = jsonObject.optBoolean("passwordChangeForce",false);
        boolean isDevBindingForce = jsonObject.optBoolean("devBindingForce",false);
        UserInfo info;
        // An existing record for this userID is reused, so its fields that are not set below are
        // preserved; a new UserInfo is made otherwise.
        if(CMPUserInfoManager.getUserInfoByID(userID) != null){
            info = CMPUserInfoManager.getUserInfoByID(userID);
        }else{
            info = new UserInfo();
        }
        // getServerInfo() is dereferenced without a check, so a server must have been saved before
        // the login result arrives.
        info.setServerID(ServerInfoManager.getServerInfo().getServerID());
        info.setPasswordStrong(isPasswordStrong);
        info.setPasswordOvertime(isPasswordOvertime);
        info.setPasswordChangeForce(isPasswordChangeForce);
        info.setDevBindingForce(isDevBindingForce);
        info.setUserID(userID);
        info.setUserName(userName);
        info.setLoginName(loginName);
        info.setUserPassword(userPassword);
        info.setJessionId(jsessionID);
        info.setAccountID(accountID);
        info.setDepartmentID(departmentID);
        info.setLevelID(levelID);
        info.setPostID(postID);

        CMPUserInfoManager.setUserInfo(info);

        //初始化语音助手相关数据
        SpeechRobotSettingManager.resetSpeechRobotSetting();

        SessionInfo sessionInfo = new SessionInfo();
        Uri uri = Uri.parse(loginUrl);
        String scheme = uri.getScheme();
        if(scheme == null || scheme.length() == 0){
            scheme = "http";
        }
        sessionInfo.setBaseUrl(scheme+"://"+uri.getAuthority());
        sessionInfo.setJsessionId(jsessionID);

        //设置一些消息处理工具需要用到的东西
        CookieManager.setSession(sessionInfo);
        // The same session goes both to the HTTP layer's CookieManager and to the WebView's cookie
        // store, so native requests and page requests share the session.
        SetWebViewCookieUtil.setCookieToWebView(webView.getCookieManager(),sessionInfo, HeaderUtile.getCacheMapHander());

        //开启本地联系人信息同步功能
        try {
            // Starting the contact sync service is wrapped so that a failure there does not stop
            // the remaining login steps.
            Intent intent = new Intent(cordova.getActivity(),
                    OffContactService.class);
            cordova.getActivity().startService(intent);
        } catch (Exception e) {

        }

        SpeechRobotUtil.sendLoginInSpeechRobotBroadcast(cordova.getActivity());

        //后台请求自定义启动页面加
        CMPBackgroundRequestsManager.requestCustomStartPage(cordova.getActivity());
        // 后台UC登录
        CMPBackgroundRequestsManager.ucLogin(cordova.getActivity());
        //当前用户相关的语音助手设置数据加载
        SpeechAuthManager.getSpeechAuth(cordova.getActivity());
        // 崩溃上报的用户标识：去掉点号的服务器地址加用户名
        String currentUserId = "";
        try{
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            if(serverInfo != null && serverInfo.getServerurl() != null) {
                currentUserId = serverInfo.getHost().replaceAll("\\.", "");
            }
        }catch(Exception e){
            currentUserId = "";
        }
        currentUserId += userName;
        CrashReport.setUserId(currentUserId);
    }

    private void clearLoginResult(CallbackContext callbackContext){
        // Only broadcasts logout to the speech robot; the stored user and session are left
        // untouched.
        SpeechRobotUtil.sendLoginOutSpeechRobotBroadcast(cordova.getActivity());
        callbackContext.success();

    }

    // 用于原生展示session失效信息
    private void showSessionInvalidAlert(CallbackContext callbackContext,JSONObject data){
        // The dialog is not shown here. A CMPDialogEntity with one button titled from buttonTitle
        // is serialised with Gson and broadcast to ShowDialogBroadReciver with type
        // "showSessionInvalidAlert". data must be non-null.
        RepeatLoginUtil.doLog("前端发出提示： " + data.toString());
        String title = data.optString("title");
        String message = data.optString("content");
        String leftTitle = data.optString("buttonTitle");
        CMPDialogEntity entity = new CMPDialogEntity();
        entity.setTitle(title);
        entity.setMessage(message);
        List<String> listTitle = new ArrayList<>();
        listTitle.add(leftTitle);
        entity.setButtonTitles(listTitle);
        String entityJson = GsonUtil.toJson(entity);
        Intent intent = new Intent(ShowDialogBroadReciver.C_sShowDialogBroadReciver_Action);
        intent.putExtra("data",entityJson);
        intent.putExtra("type","showSessionInvalidAlert");
        cordova.getActivity().sendBroadcast(intent);
        // Success is sent right after the broadcast is dispatched, without waiting for the
        // receiver to show the dialog.
        callbackContext.success();
    }
}

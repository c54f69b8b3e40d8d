/*
 * Cordova plugin for the app's version and update functions. It reports the client version and
 * build time, checks the update server and opens a download link in an external viewer. It also
 * returns the distribution channel. checkVersion reads the update URL from the stored ServerInfo,
 * sends an async validateversion request, decrypts the returned download URL and hands the
 * response object back to JS. openDownloadUrl then takes the URL JS passes in and fires an
 * ACTION_VIEW intent.
 */
package com.rentedex.cmp.plugins.apps;

import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import channel.other.tool.ChannelUtil;

import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.utils.EncryptUtils;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.UpdateServer;
import com.rentedex.cmp.m3_base.utils.M3StaticValue;
import com.rentedex.cmp.utiles.MainifestUtile;
import com.rentedex.cmp.utiles.OtherCheckUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPShellPlugin extends CordovaPlugin {
    private static final String ACTION_CHECKVERSION = "checkVersion";
    private static final String ACTION_CMPVERSION = "version";
    private static final String ACTION_OPENURL = "openDownloadUrl";
    private static final String ACTION_CHANNEL = "channel";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if(action.equals(ACTION_CHECKVERSION)){
            checkVersion(callbackContext,args.optJSONObject(0));
            return true;
        }
        if(action.equals(ACTION_CMPVERSION)){
            version(callbackContext,args.optJSONObject(0));
            return true;
        }

        if(action.equals(ACTION_OPENURL)){
            openDownloadUrl(callbackContext,args.optJSONObject(0));
            return true;
        }
        if(action.equals(ACTION_CHANNEL)){
            getChannel(callbackContext);
            return true;
        }

        return false;
    }

    private final static int kVerionAlertTag_Optional = 24;

    private final static int kVerionAlertTag_MustUp = 23;

    private final static int kDataIncomplete = 1;

    private final static int kNocorrespondingVersionInformation = 2;

    private final static int kMustUpdate = 3;

    private final static int kAllowedUpdate = 4;

    private final static int  kNoUpdate = 5;

    private void versionOrAbout(CallbackContext context, JSONObject args){
        String url = context.getCurrentUrl();
        if(url.contains("my-about.html")){
            JSONObject params = new JSONObject();
            try {
                params.put("value", "4.5.3（定制版）");
                params.put("build", MainifestUtile.getMetaValue(cordova.getActivity(),"build_time"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            context.success(params);
        }else{
            commonVersion(context,args);
        }
    }

    private void version(CallbackContext context, JSONObject args){
        commonVersion(context,args);
    }

    /**
     * value is CHECK_UPDATE_VERSION turned into a string, and build is the manifest meta-data
     * "build_time". If a put fails, the error is logged and the partly filled object is still
     * returned.
     */
    private void commonVersion(CallbackContext context, JSONObject args){
        JSONObject params = new JSONObject();
        try {
            params.put("value", M3StaticValue.CHECK_UPDATE_VERSION+"");
            params.put("build", MainifestUtile.getMetaValue(cordova.getActivity(),"build_time"));
        } catch (JSONException e) {
          e.printStackTrace();
        }
        context.success(params);
    }

    private void checkUpdateOrSuccess(CallbackContext context){
        String url = context.getCurrentUrl();
        if(url.contains("my-about.html")) {
            OtherCheckUtil.checkUpdate(cordova.getActivity(),false,context);
        }else{
            context.success();
        }
    }

    private void checkVersion(final CallbackContext context, JSONObject data){
        // Both early exits reply with error -1111. They fire when no server is stored, or when the
        // update URL is null, empty, or rejected by URLUtil.isValidUrl.
        ServerInfo serverInfo = ServerInfoManager.getServerInfo();
        if(serverInfo == null){
            context.error(CMPToJsErrorEntityUtile.creatError(-1111,cordova.getActivity().getString(R.string.update_server_error),"更新地址错误"));
            return ;
        }
        UpdateServer updateServer = serverInfo.getUpdateServer();
        String serverVersion = serverInfo.getServerVersion();
        String url = updateServer != null ? updateServer.getUrl() : null;
        if(url == null || url.equals("") || !URLUtil.isValidUrl(url)){
            context.error(CMPToJsErrorEntityUtile.creatError(-1111,cordova.getActivity().getString(R.string.update_server_error),"更新地址错误"));
            return ;
        }
        // For update URL U this builds
        // U/validateversion?clienttype=androidphone&clientversion=V&serverversion=S. The values
        // are appended without URL-encoding, and a null serverVersion becomes the text "null".
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append(url);
        requestUrl.append("/validateversion");
        requestUrl.append("?clienttype=androidphone");
        requestUrl.append("&clientversion=");
        requestUrl.append(M3StaticValue.CHECK_UPDATE_VERSION);
        requestUrl.append("&serverversion=");
        requestUrl.append(serverVersion);
        OkHttpRequestUtil.getAsync(requestUrl.toString(), 10000L, null, new CMPStringHttpResponseHandler() {
            @Override
            public void onSuccess(String message) {
                final JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(message);
                    String downloadUrl = jsonObject.optString("downloadurl");
                    // 下载地址以十六进制密文返回，需先解密
                    String key = EncryptUtils.getAeskey();
                    // If decryption throws, downloadurl keeps the still-encrypted value; remove
                    // then put replaces the key in place.
                    try {
                        downloadUrl = EncryptUtils.decryptHexStr2Str(downloadUrl, key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    jsonObject.remove("downloadurl");
                    jsonObject.put("downloadurl", downloadUrl);
                    String lastversion = jsonObject.optString("lastversion");
                    int msgcode = jsonObject.optInt("msgcode");
                    // The full server response goes back with the decrypted downloadurl. Any parse
                    // failure above replies with error 58001 instead.
                    context.success(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                    context.error(CMPToJsErrorEntityUtile.creatError(58001,cordova.getActivity().getString(R.string.check_update_fail),"检测更新失败"));
                }

            }

            @Override
            public void onError(JSONObject error) {
                // Network or HTTP errors are passed to JS unchanged.
                context.error(error);
            }
        });
    }

    private void openDownloadUrl(CallbackContext context, JSONObject data) {
        // A missing url key yields "", and success is sent right away without checking that any
        // app accepted the intent.
        String downloadUrl = data.optString("url");
        openUrlLink(downloadUrl);
        context.success();
    }

    private void openUrlLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        cordova.startActivity(this, intent);
    }

    private void getChannel(CallbackContext context){
        // Replies with the channel string from the channel tool's base interface.
        context.success(ChannelUtil.getBaseInterface().getM3Channel());
    }
}

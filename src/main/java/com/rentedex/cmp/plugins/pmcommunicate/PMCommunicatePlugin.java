/*
 * Cordova plugin that lets the web layer join and leave a meeting sync server for a group. The
 * connect action first initializes the shared client and the meeting state view with the group
 * from the first argument. It then fetches the server's host, port and version over HTTP, and on a
 * usable reply validates them and starts the client's connection on a background thread. The
 * disconnect action runs on its own thread, tears down the state view and reports the client's
 * result. Each path captures the JavaScript callback when it starts, so a later call cannot
 * redirect an earlier reply.
 */
package com.rentedex.cmp.plugins.pmcommunicate;

import android.text.TextUtils;
import android.util.Log;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.downloadManagement.pm.communicate.PMCommunicateClient;
import com.rentedex.cmp.downloadManagement.pm.utils.PMCommunicateUtils;
import com.rentedex.cmp.downloadManagement.pm.utils.PMLogUtils;
import com.rentedex.cmp.downloadManagement.pm.utils.PMMeetingStateViewUtils;
import com.rentedex.cmp.lib_http.handler.CMPCheckSuccessStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMCommunicatePlugin extends CordovaPlugin {

    private static final String TAG = "PMCommunicatePlugin";

    /**
     * 建立连接.
     */
    private static final String ACTION_CONNECT = "connect";
    /**
     * 断开连接.
     */
    private static final String ACTION_DISCONNECT = "disconnect";
    /**
     * 发送消息.
     */
    private static final String ACTION_SEND = "send";


    /**
     * Holds the callback of the latest execute call; disconnect and getSyncServer read it
     * synchronously, before any thread or request starts.
     */
    private CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Each call replaces the stored callback. Each call's work keeps its own copy of the
        // callback it was started with.
        mCallbackContext = callbackContext;

        // The connect action needs a JSON object at args index 0; getJSONObject throws
        // JSONException otherwise, and that exception leaves execute.
        if (ACTION_CONNECT.equals(action)) {
            getSyncServer(args.getJSONObject(0));
            return true;
        } else if (ACTION_DISCONNECT.equals(action)) {
            Log.d(TAG, "disconnect");
            disconnect();
            return true;
        } else if (ACTION_SEND.equals(action)) {
            return true;
        } else {
            // Returning false tells Cordova the action is not handled by this plugin.
            return false;
        }
    }

    private void connect(final String serverVersion, final String host, final int port, final String group) {
        connect(serverVersion, host, port, group, mCallbackContext);
    }

    /**
     * The work runs on a new thread, so the caller returns at once. Success is sent after the
     * client's connect call returns, and its text says connecting is in progress.
     */
    private void connect(final String serverVersion, final String host, final int port, final String group, final CallbackContext callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Blank values fail here, for example host "  " trims to length 0 or port 0,
                    // giving the structured 50002 error rather than the plain failure text.
                    if (host != null && host.trim().length() > 0 && port > 0
                            && group != null && group.trim().length() > 0) {//参数判断
                        if (PMCommunicateUtils.isValidConnectInfo(host, port, group)) {
                            PMCommunicateClient.getInstance().connect(serverVersion, host, port, group);
                            callback.success("正在连接");
                        } else {
                            callback.error("连接失败");
                        }
                    } else {
                        callback.error(CMPToJsErrorEntityUtile.creatError(50002, "参数异常", "插件参数异常"));
                    }
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                    callback.error("连接失败");
                }

            }
        }.start();
    }

    /**
     * The result is always reported through success; only the message text depends on the boolean
     * from disconnected().
     */
    private void disconnect() {
        final CallbackContext callback = mCallbackContext;
        new Thread() {
            @Override
            public void run() {
                super.run();
                final boolean boo = PMCommunicateClient.getInstance().disconnected();
                // The meeting state view is destroyed whatever the disconnect result was.
                PMMeetingStateViewUtils.getInstance().destroy();
                callback.success(boo ? "断开连接成功" : "断开连接失败");
            }
        }.start();
    }

    /**
     * Both singletons are initialized on the calling thread before the request is sent, so they
     * are ready when the asynchronous reply arrives.
     */
    private void getSyncServer(final JSONObject h5JsonParams) {
        final CallbackContext callback = mCallbackContext;
        PMCommunicateClient.getInstance().init(cordova.getActivity().getApplicationContext());
        // optString gives an empty string when "group" is absent, which later fails the parameter
        // check in connect with error 50002.
        PMMeetingStateViewUtils.getInstance().init(h5JsonParams.optString("group"));
        OkHttpRequestUtil.getAsync(M3UrlUtile.getRequestM3Path("/rentedex/rest/paperlessMeetingResource/getNettyServerInfo"), new CMPCheckSuccessStringHttpResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // The reply needs code 0, a data object and a non-blank host. For example
                    // {"code":0,"data":{"host":" "}} takes the else branch, which logs the raw
                    // response and returns the plain failure text.
                    if (jsonObject.optInt("code") == 0 && jsonObject.optJSONObject("data") != null && !TextUtils.isEmpty(jsonObject.getJSONObject("data").optString("host")) && jsonObject.getJSONObject("data").optString("host").trim().length() > 0) {
                        String host = jsonObject.getJSONObject("data").optString("host");
                        // A missing port reads as 0, which connect rejects with error 50002.
                        int port = jsonObject.getJSONObject("data").optInt("port");
                        String group = h5JsonParams.optString("group");
                        String version = jsonObject.getJSONObject("data").optString("version");

                        connect(version, host, port, group, callback);
                        PMCommunicateUtils.getInstance().init(cordova.getActivity().getApplicationContext());
                    } else {
                        PMLogUtils.saveLogToServer(String.format("rest api getNettyServerInfo, result: %s", responseString));
                        callback.error("连接失败");
                    }

                } catch (Exception e) {
                    // A reply that is not valid JSON ends here and gets the structured 50002
                    // error.
                    Log.e(TAG, e.getMessage(), e);
                    callback.error(CMPToJsErrorEntityUtile.creatError(50002, "参数异常", "插件参数异常"));
                }
            }

            @Override
            public void onError(JSONObject errorEntity) {
                // A failed request gets the same 50002 error as a bad reply, and a line is logged
                // to the server.
                callback.error(CMPToJsErrorEntityUtile.creatError(50002, "参数异常", "插件参数异常"));
                PMLogUtils.saveLogToServer(String.format("request rest api getNettyServerInfo failed."));
            }
        });
    }

}

/*
 * Turns OkHttp callbacks into two abstract outcomes: success(Response) for 2xx replies and
 * error(JSONObject) for transport failures and non-2xx replies. onFailure maps the exception to a
 * numeric code: -10086 for a cancelled or closed socket, -1009 when the device has no connection,
 * and -1001 otherwise. onResponse builds the error map from the JSON body, or from the status line
 * when the body cannot be parsed. When grepUrl is set, results also drive the online/offline
 * observer, and a 401 goes to HandlerCommonErrorUtile, which may end the callback without calling
 * error.
 */
package com.rentedex.cmp.lib_http.handler;

import com.google.gson.Gson;
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.RepeatLoginUtil;
import com.rentedex.cmp.common.utils.ResourcesUtile;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.common.utils.network.NetworkUtils;
import com.rentedex.cmp.lib_http.R;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.utile.HandlerCommonErrorUtile;
import com.rentedex.cmp.m3_base.receiver.M3AppOnlineStatusObserver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CMPBaseHttpResponseHandler implements ICMPHttpResponseHandler {

    public Headers getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * Overwritten by each onResponse and never touched by onFailure, so it stays null until a
     * response arrives.
     */
    private Headers responseHeaders;
    private final boolean grepUrl;
    /**
     * When true, a 401 is only cached and the session cleared, then still reported through error.
     * When false (the one-argument constructor's default), the shared 401 handler takes over and
     * error is not called.
     */
    private boolean error401;
    CMPBaseHttpResponseHandler(boolean grepUrl) {
        this.grepUrl = grepUrl;
    }
    CMPBaseHttpResponseHandler(boolean grepUrl, boolean error401) {
        this.grepUrl = grepUrl;
        this.error401 = error401;
    }

    public abstract void success(Response response);
    public abstract void error(JSONObject obj);

    @Override
    public final void onFailure(Call call, Exception e) {
        Object tagObj;
        String reqId;
        // The request tag becomes the request id that is echoed back to the caller; "def" is used
        // when there is no call or no tag.
        if (call != null && (tagObj = call.request().tag()) != null) {
            reqId = tagObj.toString();
        } else {
            reqId = "def";
        }
        JSONObject errorObj;
        // Cancelled or closed-socket IO is checked before connectivity and keeps its raw message,
        // so a cancelled request is not shown as a network or server failure.
        if(e instanceof IOException && e.getMessage() != null && (e.getMessage().toLowerCase().equals("canceled") || e.getMessage().toLowerCase().equals("socket closed"))){
            errorObj = CMPToJsErrorEntityUtile.creatError(reqId,-10086,e.getMessage(),e.toString());
            error(errorObj);
        }else if(!NetworkUtils.isConnected(BaseApplication.getInstance())){
            errorObj = CMPToJsErrorEntityUtile.creatError(reqId,
                    -1009,
                    ResourcesUtile.getStringByResourcesId(R.string.common_net_error),
                    e.toString());
            //发送错误至js
            error(errorObj);
        }else{
            errorObj = CMPToJsErrorEntityUtile.creatError(reqId,
                    -1001,
                    ResourcesUtile.getStringByResourcesId(R.string.common_service_error),
                    e.toString());
            //发送错误至js
            error(errorObj);
        }
        // Offline is signalled for every failure branch, including cancellations, using the code
        // just placed in errorObj.
        if (grepUrl) {
            M3AppOnlineStatusObserver.notifyOffline(errorObj.optString("code"), call == null ? "" : call.request().url().toString());
        }
    }

    @Override
    public final void onResponse(Response response) {
        Object tagObj = response.request().tag();
        String reqId = "def";
        if (null != tagObj) {
            reqId = tagObj.toString();
        }
        // Stored before branching so that success and error implementations can read
        // getResponseHeaders.
        responseHeaders = response.headers();
        if (response.isSuccessful()) {
            //处理请求成功的逻辑
            success(response);
            if (grepUrl) {
                M3AppOnlineStatusObserver.notifyOnline();
            }
        } else {
            Map<String, Object> headerMap = new HashMap<>();
            try {
                // The body is read only in the error branch. Any exception lands in the
                // status-line fallback, including the null map Gson returns for an empty body or a
                // non-object JSON body.
                String error = response.body().string();
                Map<String, Object> tempMap = new Gson().fromJson(error, Map.class);
                if (!tempMap.containsKey("code")) {
                    // Example: a 500 reply with body {"error":"x"} keeps its error key and gains
                    // code "500" plus the fallback message.
                    tempMap.put("code", response.code() + "");
                }
                if (!tempMap.containsKey("message")) {//部分服务返回的json中不包含message
                    tempMap.put("message", ResourcesUtile.getStringByResourcesId(R.string.common_service_error_null));
                }
                headerMap.putAll(tempMap);
            } catch (Exception e) {
                String msg = response.message();
                if (null == msg || "".equals(msg)) {
                    msg = ResourcesUtile.getStringByResourcesId(R.string.common_service_error);
                }
                // Only this fallback path sets tag; both paths get requestID further down.
                headerMap.put("tag", reqId);
                headerMap.put("code", response.code() + "");
                headerMap.put("message", msg);
                headerMap.put("detail", msg);
            }
            LogUtils.d("response error", ()-> response.request().url() +"\nonResponse: code = " + response.code() + "\n" +  headerMap.toString());
            if (grepUrl ){
                // The 401 handling applies only to handlers built with grepUrl true.
                if (response.code() == 401) {
                    RepeatLoginUtil.doLog("服务器返回数据：" + headerMap.toString());
                    if (!error401) {
                        HandlerCommonErrorUtile.handlerHttpRequestError(new JSONObject(headerMap), BaseApplication.getInstance());
                        return;
                    } else {
                        HandlerCommonErrorUtile.storeRequestError(new JSONObject(headerMap));
                        CookieManager.setSession(null);
                    }
                }
            }
            // requestID is added after the 401 handling, so the map passed to
            // HandlerCommonErrorUtile does not carry it.
            headerMap.put("requestID", reqId);
            error(new JSONObject(headerMap));
        }
    }

    /**
     * 判断返回的json中code是否为200
     * <p>{"code":"401","message":"session已过期，请重新登录","detail":"session已过期，请重新登录"}</p>
     */
    public boolean onErrorIfCodeNot200(String res) {
        // optInt turns the javadoc's string "401" into 401, and gives 0 for a missing code, so a
        // body with a message but no code counts as an error. A body without a message is never
        // reported. The method returns true only after error has been called; malformed JSON
        // returns false.
        try {
            JSONObject object = new JSONObject(res);
            int c = object.optInt("code");
            String message = object.optString("message");
            if (c != 200 && !StringUtils.isEmpty(message)) {
                error(CMPToJsErrorEntityUtile.creatError(c, message, res));
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}

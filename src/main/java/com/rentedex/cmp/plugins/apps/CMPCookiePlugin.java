/*
 * Cordova plugin that copies session cookies from JavaScript into the app's HTTP cookie store and
 * into the WebView's cookies. execute stores the call's CallbackContext in a field, and the two
 * helpers reply through that field.
 */
package com.rentedex.cmp.plugins.apps;

import android.net.Uri;
import android.text.TextUtils;

import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.lib_http.utile.HeaderUtile;
import com.rentedex.cmp.manager.user.SetWebViewCookieUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMPCookiePlugin extends CordovaPlugin {

    private static final String ACTION_SET_COOKIE = "setCookie";
    private static final String ACTION_SYN_COOKIE_WEB = "syncJsCookieToWebview";
    /**
     * Overwritten on every execute call. The helpers read this field instead of taking the context
     * as a parameter.
     */
    private CallbackContext callbackContext;
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        if(action.equals(ACTION_SET_COOKIE)){
            // optJSONObject returns null when the first argument is missing or is not an object.
            setCookie(args.optJSONObject(0));
            return true;
        }else if(action.equals(ACTION_SYN_COOKIE_WEB)){
            setActionSynCookieWeb(args.optJSONObject(0));
            return true;
        }
        return false;
    }

    /**
     * 设置单个session值
     * @param options
     */
    private void setCookie(JSONObject options) {
        String url = options.optString("url");
        String cookie = options.optString("jsession");
        SessionInfo session = new SessionInfo();
        String authority = Uri.parse(url).getAuthority();
        String baseUrl = "http://" + authority;
        session.setBaseUrl(baseUrl);
        session.setJsessionId(cookie);
        CookieManager.setSession(session);
        callbackContext.success();

        //将最新的session信息保存在webviewcookie中
        SetWebViewCookieUtil.setCookieToWebView(webView.getCookieManager(), session, HeaderUtile.getCacheMapHander());
    }


    private void setActionSynCookieWeb(JSONObject object){
        String url  = object.optString("url");
        String cookies  = object.optString("cookies");
        // An empty URL is acknowledged with success and no cookies are changed.
        if(TextUtils.isEmpty(url)){
            callbackContext.success();
            return;
        }
        String authority = Uri.parse(url).getAuthority();
        String parentUrl = "http://"+authority;
        SetWebViewCookieUtil.setCookieToWebView(webView.getCookieManager(),parentUrl,cookies,HeaderUtile.getCacheMapHander());
        callbackContext.success();
    }






}

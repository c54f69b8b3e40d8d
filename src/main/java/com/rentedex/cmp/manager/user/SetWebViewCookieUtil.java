package com.rentedex.cmp.manager.user;

import android.text.TextUtils;

import com.rentedex.cmp.lib_http.entity.SessionInfo;

import org.apache.cordova.ICordovaCookieManager;

import java.util.List;
import java.util.Map;

/**
 * Gives the web views the session the native side holds, so that pages calling the server are
 * signed in too: the session id, the cached Set-Cookie values and the ticket headers as cookies
 * of the server's base URL.
 */
public class SetWebViewCookieUtil {

    public static void setCookieToWebView(ICordovaCookieManager cookieManager, SessionInfo session,
                                          Map<String, List<String>> cacheHeaders) {
        if (cookieManager == null || session == null || TextUtils.isEmpty(session.getBaseUrl())) {
            return;
        }
        String jsessionId = session.getJsessionId();
        String cookies = TextUtils.isEmpty(jsessionId) || "null".equals(jsessionId) ? "" : "JSESSIONID=" + jsessionId;
        setCookieToWebView(cookieManager, session.getBaseUrl(), cookies, cacheHeaders);
    }

    /** cookies: "a=1;b=2" as a page hands them over. */
    public static void setCookieToWebView(ICordovaCookieManager cookieManager, String url, String cookies,
                                          Map<String, List<String>> cacheHeaders) {
        if (cookieManager == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (!TextUtils.isEmpty(cookies)) {
            for (String cookie : cookies.split(";")) {
                if (!TextUtils.isEmpty(cookie.trim())) {
                    cookieManager.setCookie(url, cookie.trim());
                }
            }
        }
        if (cacheHeaders != null) {
            for (Map.Entry<String, List<String>> header : cacheHeaders.entrySet()) {
                if (header.getValue() == null) {
                    continue;
                }
                boolean isCookie = "set-cookie".equalsIgnoreCase(header.getKey());
                for (String value : header.getValue()) {
                    cookieManager.setCookie(url, isCookie ? value : header.getKey() + "=" + value);
                }
            }
        }
        cookieManager.flush();
    }
}

// Stand-in for Apache Cordova's SystemCookieManager (org.apache.cordova.engine): the web views' cookies, kept by
// android's CookieManager.
package org.apache.cordova.engine;

import android.webkit.CookieManager;
import android.webkit.WebView;

import org.apache.cordova.ICordovaCookieManager;

public class SystemCookieManager implements ICordovaCookieManager {

    private final CookieManager cookieManager;

    public SystemCookieManager(WebView webView) {
        // This stub does not turn on file-scheme cookies, which Cordova's constructor enables.
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    @Override
    public void setCookie(String url, String value) {
        cookieManager.setCookie(url, value);
    }

    @Override
    public String getCookie(String url) {
        return cookieManager.getCookie(url);
    }

    @Override
    public void flush() {
        cookieManager.flush();
    }
}

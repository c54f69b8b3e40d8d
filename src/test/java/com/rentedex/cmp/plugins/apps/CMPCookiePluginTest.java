/*
 * Opens a CordovaActivity on an asset page and takes its newest CordovaWebView and the
 * _cordovaNative JavaScript interface, then calls CMPCookiePlugin through that interface's exec
 * with service name, action, callback ID and JSON arguments. exec returns the JavaScript the page
 * would run, beginning cordova.callbackFromNative(id, success, status. The tests check that
 * string, the session kept by CookieManager, and the cookies held by the web view's cookie
 * manager.
 */
package com.rentedex.cmp.plugins.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.lib_http.cookie.CookieManager;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.WebviewManager;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.junit.Before;
import com.rentedex.cmp.lib_http.utile.HeaderUtile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * A page calls the plugin by its config.xml service name through the Cordova bridge and reads the
 * answers it gets back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CMPCookiePluginTest {
    private CordovaWebView page;
    private SystemWebViewEngine.ExposedJsApi bridge;

    @Before
    public void openPage() {
        HeaderUtile.initCacheMapHeader(); // drops ticket headers an earlier test left cached
        CordovaActivity host = Robolectric.buildActivity(CordovaActivity.class).setup().get();
        host.loadUrl("file:///android_asset/m3datauprage.html?auto=false");
        List<CordovaWebView> views = WebviewManager.listCordovaWebView;
        // WebviewManager lists every created view, so the last entry is the one just opened.
        page = views.get(views.size() - 1);
        // The interface is cast to ExposedJsApi so the test can call exec directly, as page script
        // would.
        bridge = (SystemWebViewEngine.ExposedJsApi) shadowOf((WebView) page.getView()).getJavascriptInterface("_cordovaNative");
    }

    @Test
    public void setCookieStoresTheSessionAndGivesItToTheWebView() {
        // The callback ID passed here must come back as the first argument of callbackFromNative.
        String answer = bridge.exec("CMPCookiePlugin", "setCookie", "CMPCookiePlugin1",
                "[{\"url\":\"https://oa.test:8443/seeyon/m3/index.html\",\"jsession\":\"S42\"}]");

        assertTrue(answer, answer.startsWith("cordova.callbackFromNative(\"CMPCookiePlugin1\",true,1,"));
        // The https URL with a path must be kept as an http base URL of host and port only.
        assertEquals("http://oa.test:8443", CookieManager.getSession().getBaseUrl());
        assertEquals("S42", CookieManager.getSession().getJsessionId());
        // The JSESSIONID must also reach the web view's cookies for that base URL.
        assertTrue(page.getCookieManager().getCookie("http://oa.test:8443").contains("JSESSIONID=S42"));
    }

    @Test
    public void syncJsCookieToWebviewSetsThePagesCookies() {
        String answer = bridge.exec("CMPCookiePlugin", "syncJsCookieToWebview", "CMPCookiePlugin2",
                "[{\"url\":\"http://oa.test/seeyon/a.html\",\"cookies\":\"lang=zh_CN; theme=dark\"}]");

        assertTrue(answer, answer.startsWith("cordova.callbackFromNative(\"CMPCookiePlugin2\",true,1,"));
        // Both cookies in the semicolon-separated string must be set for the page's host.
        String cookies = page.getCookieManager().getCookie("http://oa.test");
        assertNotNull(cookies);
        assertTrue(cookies, cookies.contains("lang=zh_CN") && cookies.contains("theme=dark"));
    }

    @Test
    public void aWrongArgumentReachesThePagesErrorCallback() {
        // A bare string where an object is expected must produce the error callback, false with
        // status 9.
        String answer = bridge.exec("CMPCookiePlugin", "setCookie", "CMPCookiePlugin3", "[\"oa.test\"]");

        assertTrue(answer, answer.startsWith("cordova.callbackFromNative(\"CMPCookiePlugin3\",false,9,"));
    }
}

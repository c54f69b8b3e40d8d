// Stand-in for Apache Cordova's SystemWebViewEngine (org.apache.cordova.engine), with the maker's setOffice: drives the
// SystemWebView, reports page events to the plugins and the host, and exposes exec to the page as _cordovaNative.
package org.apache.cordova.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemWebViewEngine {
    private static final String TAG = "SystemWebViewEngine";

    private final SystemWebView webView;
    private CordovaWebView parentWebView;
    private volatile String currentUrl = "";
    private boolean clearHistoryWhenFinished;

    public SystemWebViewEngine(Context context) {
        webView = new SystemWebView(context);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void init(CordovaWebView parentWebView, PluginManager pluginManager, NativeToJsMessageQueue queue) {
        this.parentWebView = parentWebView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        webView.setWebViewClient(new Client());
        webView.addJavascriptInterface(new ExposedJsApi(pluginManager, queue), "_cordovaNative");
    }

    public CordovaWebView getCordovaWebView() {
        return parentWebView;
    }

    public SystemWebView getView() {
        return webView;
    }

    /**
     * clearNavigationStack drops the history once the page has loaded.
     */
    public void loadUrl(String url, boolean clearNavigationStack) {
        if (!url.startsWith("javascript:")) {
            currentUrl = url;
            clearHistoryWhenFinished = clearNavigationStack;
        }
        webView.loadUrl(url);
    }

    /**
     * The page last loaded or started, readable from any thread.
     */
    public String getUrl() {
        return currentUrl;
    }

    /**
     * Office pages (documents shown in the page) can be zoomed.
     */
    public void setOffice(boolean office) {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(office);
        settings.setBuiltInZoomControls(office);
        settings.setDisplayZoomControls(false);
    }

    public void evaluateJavascript(String js) {
        webView.evaluateJavascript(js, null);
    }

    public void destroy() {
        webView.destroy();
    }

    private class Client extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            currentUrl = url;
            parentWebView.postMessage("onPageStarted", url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (clearHistoryWhenFinished) {
                clearHistoryWhenFinished = false;
                view.clearHistory();
            }
            parentWebView.postMessage("onPageFinished", url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            try {
                JSONObject data = new JSONObject();
                data.put("errorCode", errorCode);
                data.put("description", description);
                data.put("url", failingUrl);
                parentWebView.postMessage("onReceivedError", data);
            } catch (JSONException e) {
                LOG.e(TAG, "onReceivedError", e);
            }
        }
    }

    /**
     * The page's side of the bridge: exec answers with the results already queued, as the page
     * drains the queue; the rest reach the page when the queue is flushed into the web view.
     */
    public static class ExposedJsApi {
        private final PluginManager pluginManager;
        private final NativeToJsMessageQueue queue;

        ExposedJsApi(PluginManager pluginManager, NativeToJsMessageQueue queue) {
            this.pluginManager = pluginManager;
            this.queue = queue;
        }

        @JavascriptInterface
        public String exec(String service, String action, String callbackId, String arguments) {
            pluginManager.exec(service, action, callbackId, arguments);
            return queue.popAndEncodeAsJs();
        }

        @JavascriptInterface
        public String retrieveJsMessages() {
            return queue.popAndEncodeAsJs();
        }
    }
}

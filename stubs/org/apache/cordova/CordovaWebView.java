// Stand-in for Apache Cordova's CordovaWebView (org.apache.cordova), with the maker's additions (getTitle, getCurrUrl,
// getCurrIndex, getHistoryByIndex, goBack, goForward, sendJavascriptEvent, launchUrl): one Cordova page view with its
// plugins, its native-to-page queue and its cookie manager.
package org.apache.cordova;

import android.content.Context;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import org.apache.cordova.engine.SystemCookieManager;
import org.apache.cordova.engine.SystemWebViewEngine;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CordovaWebView {

    private final SystemWebViewEngine engine;
    private final PluginManager pluginManager;
    private final NativeToJsMessageQueue nativeToJsMessageQueue;
    private final ICordovaCookieManager cookieManager;
    private final Set<Integer> boundKeyCodes = new HashSet<>();
    private final LaunchUrl launchUrl;

    /**
     * launchUrl is the first page of the host, which a web view made to replace another loads
     * again (getLaunchUrl().executeSuccessor()).
     */
    public CordovaWebView(Context context, CordovaInterface cordova, Map<String, String> pluginEntries,
                          CordovaPreferences preferences, String launchUrl) {
        engine = new SystemWebViewEngine(context);
        pluginManager = new PluginManager(this, cordova, pluginEntries, preferences);
        pluginManager.addService(CoreAndroid.PLUGIN_NAME, CoreAndroid.class.getName());
        nativeToJsMessageQueue = new NativeToJsMessageQueue(engine);
        engine.init(this, pluginManager, nativeToJsMessageQueue);
        cookieManager = new SystemCookieManager(engine.getView());
        this.launchUrl = new LaunchUrl(launchUrl);
        WebviewManager.listCordovaWebView.add(this);
    }

    public View getView() {
        return engine.getView();
    }

    public SystemWebViewEngine getEngine() {
        return engine;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ICordovaCookieManager getCookieManager() {
        return cookieManager;
    }

    public LaunchUrl getLaunchUrl() {
        return launchUrl;
    }

    /**
     * A "javascript:" URL runs in the page shown.
     */
    public void loadUrl(String url) {
        engine.loadUrl(url, false);
    }

    public void sendPluginResult(PluginResult result, String callbackId) {
        nativeToJsMessageQueue.addPluginResult(result, callbackId);
    }

    /**
     * Queues a JS statement for the page.
     */
    public void sendJavascript(String statement) {
        nativeToJsMessageQueue.addJavaScript(statement);
    }

    /**
     * Fires a document event (such as "backbutton") in the page.
     */
    public void sendJavascriptEvent(String event) {
        sendJavascript("cordova.fireDocumentEvent(" + org.json.JSONObject.quote(event) + ");");
    }

    public Object postMessage(String id, Object data) {
        return pluginManager.postMessage(id, data);
    }

    public void setButtonPlumbedToJs(int keyCode, boolean override) {
        synchronized (boundKeyCodes) {
            if (override) {
                boundKeyCodes.add(keyCode);
            } else {
                boundKeyCodes.remove(keyCode);
            }
        }
    }

    /**
     * Whether the page has taken over the key (CoreAndroid overrideBackbutton).
     */
    public boolean isButtonPlumbedToJs(int keyCode) {
        synchronized (boundKeyCodes) {
            return boundKeyCodes.contains(keyCode);
        }
    }

    public boolean canGoBack() {
        return engine.getView().canGoBack();
    }

    public boolean backHistory() {
        if (engine.getView().canGoBack()) {
            engine.getView().goBack();
            return true;
        }
        return false;
    }

    public void goBack() {
        engine.getView().goBack();
    }

    public void goForward() {
        engine.getView().goForward();
    }

    public void clearHistory() {
        engine.getView().clearHistory();
    }

    public void clearCache() {
        engine.getView().clearCache(true);
    }

    /**
     * The page's title, "" before one is known.
     */
    public String getTitle() {
        String title = engine.getView().getTitle();
        return title == null ? "" : title;
    }

    /**
     * The page shown, "" before one is loaded.
     */
    public String getCurrUrl() {
        return engine.getUrl();
    }

    public int getCurrIndex() {
        return engine.getView().copyBackForwardList().getCurrentIndex();
    }

    /**
     * The URL of history entry index (0 = oldest), or null past the end.
     */
    public String getHistoryByIndex(int index) {
        WebBackForwardList list = engine.getView().copyBackForwardList();
        if (index < 0 || index >= list.getSize()) {
            return null;
        }
        WebHistoryItem item = list.getItemAtIndex(index);
        return item == null ? null : item.getUrl();
    }

    public void handleDestroy() {
        WebviewManager.listCordovaWebView.remove(this);
        pluginManager.onDestroy();
        engine.destroy();
    }

    /**
     * The host's first page, carried over to the web view that succeeds a destroyed one.
     */
    public class LaunchUrl {
        private final String url;

        LaunchUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void executeSuccessor() {
            if (url != null) {
                loadUrl(url);
            }
        }
    }
}

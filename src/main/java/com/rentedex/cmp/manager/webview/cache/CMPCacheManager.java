package com.rentedex.cmp.manager.webview.cache;

import android.os.Handler;
import android.os.Looper;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.WebviewManager;

/**
 * The web pages' cache.
 */
public class CMPCacheManager {

    /**
     * Drops the cached pages and resources, disk files included, on the UI thread.
     */
    public static void clear() {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (CordovaWebView webView : WebviewManager.listCordovaWebView) {
                webView.clearCache();
            }
        });
    }
}

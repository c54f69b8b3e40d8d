package com.rentedex.cmp.m3_base.manager;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.WebviewManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells pages about native events: each is triggered in the page as
 * cmp.event.trigger('event', document, data).
 */
public class CMPWebviewListenerManager {

    /**
     * To one web view, or to every live one when webView is null.
     */
    public static void run(String event, JSONObject data, CordovaWebView webView) {
        String js = "javascript:cmp.event.trigger('" + event + "',document," + (data == null ? "{}" : data.toString()) + ")";
        if (webView != null) {
            load(webView, js);
        } else {
            for (CordovaWebView view : WebviewManager.listCordovaWebView) {
                load(view, js);
            }
        }
    }

    public static void softKeyboardStateChange(CordovaWebView webView, boolean show, int height) {
        if (webView == null) return;
        try {
            run("softKeyboardStateChange", new JSONObject().put("show", show).put("height", height), webView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * type 1: the page shows again after a page it opened has closed; 0: any other time.
     */
    public static void webViewDidAppear(CordovaWebView webView, int type) {
        if (webView == null) return;
        try {
            run("webViewDidAppear", new JSONObject().put("type", type), webView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void webViewDidDisAppear(CordovaWebView webView) {
        if (webView == null) return;
        run("webViewDidDisAppear", null, webView);
    }

    private static void load(CordovaWebView webView, String js) {
        webView.getView().post(() -> webView.loadUrl(js));
    }
}

// Stand-in for Apache Cordova's NativeToJsMessageQueue (org.apache.cordova): the native-to-page queue of plugin
// results and JS statements, which the page drains (on exec, or when the queue is flushed into the web view).
package org.apache.cordova;

import android.os.Handler;
import android.os.Looper;

import org.apache.cordova.engine.SystemWebViewEngine;

import java.util.LinkedList;

public class NativeToJsMessageQueue {
    private static final String LOG_TAG = "JsMessageQueue";

    private final LinkedList<String> queue = new LinkedList<>();
    private final SystemWebViewEngine engine;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean flushPosted;

    public NativeToJsMessageQueue(SystemWebViewEngine engine) {
        this.engine = engine;
    }

    public void addJavaScript(String statement) {
        enqueue(statement);
    }

    /**
     * Queues cordova.callbackFromNative(id, isSuccess, status, [message], keepCallback) for the
     * page. An empty result that keeps the callback carries nothing and is not sent.
     */
    public void addPluginResult(PluginResult result, String callbackId) {
        if (callbackId == null) {
            LOG.e(LOG_TAG, "Got plugin result with no callbackId", new Throwable());
            return;
        }
        boolean noResult = result.getStatus() == PluginResult.Status.NO_RESULT.ordinal();
        if (noResult && result.getKeepCallback()) {
            return;
        }
        boolean success = noResult || result.getStatus() == PluginResult.Status.OK.ordinal();
        enqueue("cordova.callbackFromNative(" + org.json.JSONObject.quote(callbackId) + "," + success + ","
                + result.getStatus() + ",[" + result.getMessage() + "]," + result.getKeepCallback() + ");");
    }

    private void enqueue(String statement) {
        synchronized (this) {
            queue.add(statement);
            if (flushPosted) {
                return;
            }
            flushPosted = true;
        }
        mainHandler.post(this::flushToWebView);
    }

    /**
     * Takes every queued statement, in order, as one script; null when the queue is empty.
     */
    public synchronized String popAndEncodeAsJs() {
        if (queue.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String statement : queue) {
            sb.append(statement);
        }
        queue.clear();
        return sb.toString();
    }

    private void flushToWebView() {
        String js;
        synchronized (this) {
            flushPosted = false;
            js = popAndEncodeAsJs();
        }
        if (js != null) {
            engine.evaluateJavascript(js);
        }
    }
}

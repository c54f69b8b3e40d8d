package cmp.jsbridge.plugin.core;

import android.app.Activity;

import cmp.jsbridge.BridgeFragment;
import cmp.jsbridge.util.Result;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * A Cordova plugin that takes its page's first argument as text. A call is offered to
 * asyncExecute first, which answers through the CallbackContext; an action it doesn't take goes to
 * syncExecute, whose Result is the answer. No Result means the action is unknown.
 */
public class CmpBridge extends CordovaPlugin {

    public Result syncExecute(String action, String args) {
        return null;
    }

    public boolean asyncExecute(String action, String args, CallbackContext callbackContext) {
        return false;
    }

    @Override
    public boolean execute(String action, String rawArgs, org.apache.cordova.CallbackContext callbackContext) throws JSONException {
        JSONArray array = new JSONArray(rawArgs);
        String args = array.isNull(0) ? "" : array.get(0).toString();
        CallbackContext bridgeContext = new CallbackContext(callbackContext.getCallbackId(), webView);
        if (asyncExecute(action, args, bridgeContext)) {
            return true;
        }
        Result result = syncExecute(action, args);
        if (result == null) {
            return false;
        }
        bridgeContext.sendPluginResult(result.toPluginResult());
        return true;
    }

    public Activity getActivity() {
        return cordova.getActivity();
    }

    public BridgeFragment getFragment() {
        return cordova.getFragment();
    }

    public SystemWebViewEngine getEngine() {
        return webView.getEngine();
    }

    public static class CallbackContext extends org.apache.cordova.CallbackContext {

        public CallbackContext(String callbackId, CordovaWebView webView) {
            super(callbackId, webView);
        }

        public void error() {
            sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
        }

        /**
         * A Result goes with its data; JSON and integers as they are, anything else as text.
         */
        public void error(Object message) {
            Object data = message instanceof Result ? ((Result) message).getData() : message;
            sendPluginResult(Result.toPluginResult(PluginResult.Status.ERROR, data));
        }
    }
}

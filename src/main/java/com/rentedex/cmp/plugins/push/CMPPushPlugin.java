/*
 * Routes three page actions to CmpPushManager. getRemoteNotification and
 * getRemoteNotificationToken hand the callback on for that manager to answer. setPushConfig passes
 * a callback that applies do-not-disturb or quiet hours through RongUtile, and the page is
 * answered at once. Any other action returns false, which Cordova reports as unknown.
 */
package com.rentedex.cmp.plugins.push;

import com.rentedex.push.CmpPushManager;
import com.rentedex.rongyun.utile.RongUtile;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/** The pages' push calls: the launch options of a tapped notification, the device token, the alert settings. */
public class CMPPushPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case "getRemoteNotification":
                CmpPushManager.getRemoteNotification(callbackContext, cordova.getActivity());
                return true;
            case "getRemoteNotificationToken":
                // optJSONObject(0) gives null when the first argument is missing or not an object.
                CmpPushManager.getRemoteNotificationToken(cordova.getActivity(), args.optJSONObject(0), callbackContext);
                return true;
            case "setPushConfig":
                CmpPushManager.setPushConfig(cordova.getActivity(), args.optJSONObject(0), new CmpPushManager.RongCallback() {
                    @Override
                    public void setDoNotDisturb() {
                        RongUtile.setDoNotDisturb();
                    }

                    @Override
                    public void setNotiQuietHours(String start, String end) {
                        RongUtile.setNotiQuietHours(start, end);
                    }
                });
                // Success is sent as soon as setPushConfig returns, whatever the RongCallback
                // later does.
                callbackContext.success();
                return true;
            default:
                return false;
        }
    }
}

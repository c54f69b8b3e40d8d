// Stand-in for Apache Cordova's CoreAndroid plugin (org.apache.cordova): lets a page take over the back button.
package org.apache.cordova;

import android.view.KeyEvent;

import org.json.JSONArray;

public class CoreAndroid extends CordovaPlugin {
    public static final String PLUGIN_NAME = "CoreAndroid";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if ("overrideBackbutton".equals(action)) {
            webView.setButtonPlumbedToJs(KeyEvent.KEYCODE_BACK, args.optBoolean(0));
            callbackContext.success();
            return true;
        }
        return false;
    }
}

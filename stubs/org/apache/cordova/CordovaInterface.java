// Stand-in for Apache Cordova's CordovaInterface (org.apache.cordova), with the maker's startActivity(plugin, intent)
// and getFragment(): what a plugin reaches of the screen that hosts its page.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import cmp.jsbridge.BridgeFragment;

public interface CordovaInterface {

    /**
     * The result comes back to command.onActivityResult.
     */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    void startActivity(CordovaPlugin command, Intent intent);

    void setActivityResultCallback(CordovaPlugin plugin);

    Activity getActivity();

    /**
     * The fragment that shows the page, or null when an activity shows it.
     */
    BridgeFragment getFragment();

    Object onMessage(String id, Object data);
}

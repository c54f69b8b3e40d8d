// Stand-in for Apache Cordova's CordovaInterfaceImpl (org.apache.cordova): the CordovaInterface of an activity or a
// bridge fragment, which routes activity results back to the plugin that asked.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import cmp.jsbridge.BridgeFragment;

public class CordovaInterfaceImpl implements CordovaInterface {
    private static final String TAG = "CordovaInterfaceImpl";

    protected Activity activity;
    protected BridgeFragment fragment;
    protected CordovaPlugin activityResultCallback;

    public CordovaInterfaceImpl(Activity activity) {
        this(activity, null);
    }

    public CordovaInterfaceImpl(Activity activity, BridgeFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // The plugin still waiting is replaced without being told, unlike Cordova, which first
        // sends it RESULT_CANCELED.
        setActivityResultCallback(command);
        if (fragment != null && fragment.isAdded()) {
            // If starting the activity throws, the callback stays set in this stub; Cordova clears
            // it before rethrowing.
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void startActivity(CordovaPlugin command, Intent intent) {
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultCallback = plugin;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public BridgeFragment getFragment() {
        return fragment;
    }

    @Override
    public Object onMessage(String id, Object data) {
        if ("exit".equals(id)) {
            activity.finish();
        }
        return null;
    }

    /**
     * Hands an activity result to the plugin that started the activity; returns whether one was
     * waiting.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        CordovaPlugin callback = activityResultCallback;
        if (callback == null) {
            LOG.d(TAG, "Got an activity result, but no plugin was registered to receive it.");
            return false;
        }
        activityResultCallback = null;
        callback.onActivityResult(requestCode, resultCode, intent);
        return true;
    }
}

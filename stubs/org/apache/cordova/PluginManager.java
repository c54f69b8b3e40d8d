// Stand-in for Apache Cordova's PluginManager (org.apache.cordova): creates the plugins registered under a service name,
// runs each page call on them and answers the page through the call's CallbackContext.
package org.apache.cordova;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PluginManager {
    private static final String TAG = "PluginManager";

    private final Map<String, String> entries = new LinkedHashMap<>();
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<>();
    private final CordovaWebView webView;
    private final CordovaInterface cordova;
    private final CordovaPreferences preferences;

    public PluginManager(CordovaWebView webView, CordovaInterface cordova, Map<String, String> pluginEntries, CordovaPreferences preferences) {
        this.webView = webView;
        this.cordova = cordova;
        this.preferences = preferences;
        if (pluginEntries != null) {
            entries.putAll(pluginEntries);
        }
    }

    public synchronized void addService(String service, String className) {
        entries.put(service, className);
    }

    /**
     * The plugin of a service, created on first use. A class that can't be loaded or created is
     * logged and skipped (null).
     */
    public synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin != null) {
            return plugin;
        }
        String className = entries.get(service);
        if (className == null) {
            return null;
        }
        try {
            plugin = (CordovaPlugin) Class.forName(className).newInstance();
        } catch (Throwable e) {
            LOG.e(TAG, "Skipping plugin " + service + ": can't create " + className, e);
            return null;
        }
        plugin.privateInitialize(service, cordova, webView, preferences);
        plugins.put(service, plugin);
        return plugin;
    }

    /**
     * A page's call: runs action on the service's plugin with the arguments (text of a JSON
     * array); every outcome is answered to callbackId.
     */
    public void exec(final String service, final String action, final String callbackId, final String rawArgs) {
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            LOG.d(TAG, "exec() call to unknown plugin: " + service);
            webView.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION), callbackId);
            return;
        }
        CallbackContext callbackContext = new CallbackContext(callbackId, webView);
        try {
            if (!plugin.execute(action, rawArgs, callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        } catch (Exception e) {
            LOG.e(TAG, "Uncaught exception from plugin", e);
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * Offers a message to the created plugins, then to the host; the first non-null answer wins.
     */
    public Object postMessage(String id, Object data) {
        for (CordovaPlugin plugin : createdPlugins()) {
            Object obj = plugin.onMessage(id, data);
            if (obj != null) {
                return obj;
            }
        }
        return cordova.onMessage(id, data);
    }

    public void onDestroy() {
        for (CordovaPlugin plugin : createdPlugins()) {
            plugin.onDestroy();
        }
    }

    private synchronized ArrayList<CordovaPlugin> createdPlugins() {
        return new ArrayList<>(plugins.values());
    }
}

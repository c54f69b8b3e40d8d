// Stand-in for the screen-casting SDK's service (com.hpplay.sdk.source.browse.api.LelinkServiceManager).
// Casting needs receiver devices on the network, which aren't here: this plain stand-in keeps the
// settings and options and finds no receivers.
package com.hpplay.sdk.source.browse.api;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LelinkServiceManager {
    private static LelinkServiceManager instance;

    private LelinkSetting setting;
    private final Map<Integer, Object[]> options = new HashMap<>();

    public static synchronized LelinkServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new LelinkServiceManager();
        }
        return instance;
    }

    public void setLelinkSetting(LelinkSetting setting) {
        this.setting = setting;
    }

    public void setOption(int option, Object... values) {
        options.put(option, values);
    }

    /** Hears the names of the receivers found on the network. */
    public interface BrowseListener {
        void onBrowse(List<String> receivers);
    }

    /** Looks for receivers: there are none here, which the listener hears at once. */
    public void browse(BrowseListener listener) {
        listener.onBrowse(Collections.<String>emptyList());
    }

    /** Nothing is browsed here, so there is nothing to stop. */
    public void stopBrowse() {
    }
}

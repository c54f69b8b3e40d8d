// Stand-in for the maker's WebviewManager added to Cordova (org.apache.cordova): the live Cordova web views.
package org.apache.cordova;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebviewManager {

    /**
     * Every CordovaWebView that has been made and not yet destroyed, oldest first.
     */
    public static final List<CordovaWebView> listCordovaWebView = new CopyOnWriteArrayList<>();
}

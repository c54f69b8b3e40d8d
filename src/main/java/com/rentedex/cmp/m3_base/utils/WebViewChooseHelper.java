package com.rentedex.cmp.m3_base.utils;

import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

/**
 * The kind of web view the pages of the current server run in: the system's when the server forces
 * it (forceSystemWebview), else the app's default one.
 */
public class WebViewChooseHelper {
    private static Boolean systemWebview;

    /** Takes the server's kind; true when it differs from the kind in use, so web views are to be made anew. */
    public static boolean chooseWebViewType(ServerInfo serverInfo) {
        boolean wanted = serverInfo != null && serverInfo.forceSystemWebview;
        boolean changed = systemWebview != null && systemWebview != wanted;
        systemWebview = wanted;
        return changed;
    }
}

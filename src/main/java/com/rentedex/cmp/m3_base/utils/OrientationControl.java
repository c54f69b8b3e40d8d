package com.rentedex.cmp.m3_base.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;

/** Which way a screen may turn: a tablet layout turns freely, a phone stays upright. */
public class OrientationControl {

    /**
     * Main screens (the login and main screen) turn only on a tablet layout; other pages also turn
     * on a phone when the current server allows rotation.
     */
    public static void setOrientationByScreen(Activity activity, boolean isMainScreen) {
        if (activity == null) {
            return;
        }
        ServerInfo server = isMainScreen ? null : ServerInfoManager.getServerInfo();
        boolean turn = FeatureSupportControl.isPadLayout(activity) || (server != null && server.isAllowRotation());
        activity.setRequestedOrientation(turn ? ActivityInfo.SCREEN_ORIENTATION_FULL_USER : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}

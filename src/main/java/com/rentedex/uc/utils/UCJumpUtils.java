package com.rentedex.uc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rentedex.uc.AppContext;
import com.rentedex.uc.entity.common.MUcLoginInfo;
import com.rentedex.uc.ui.UcChatActivity;

/**
 * The native chat (UC, ucType "local"): its sign-in is kept in the app's memory for the pages
 * ("ip", "port", "jid", "token", "userid", "username") and for the connection that
 * AppContext's UcXmppManager makes with it.
 */
public class UCJumpUtils {
    private static final UCJumpUtils instance = new UCJumpUtils();
    private static final String[] KEYS = {"ip", "port", "jid", "token", "userid", "username"};
    private long lastClick;

    public static UCJumpUtils getInstance() {
        return instance;
    }

    /** Keeps the sign-in and connects with it; the address is ip, else the extranet one. */
    public void initUcLoginInfo(MUcLoginInfo info, AppContext appContext, Activity activity) {
        String ip = TextUtils.isEmpty(info.getIp()) ? info.getExtranetIp() : info.getIp();
        String[] values = {ip, info.getPort(), info.getJid(), info.getToken(), info.getUserId(), info.getUserName()};
        for (int i = 0; i < KEYS.length; i++) {
            appContext.setMemCache(KEYS[i], values[i]);
        }
        appContext.getUcXmppManager().disconnect();
        appContext.getUcXmppManager().connect();
    }

    /** Forgets the sign-in and ends the connection. */
    public void closeUCConnection(Context context, AppContext appContext) {
        for (String key : KEYS) {
            appContext.setMemCache(key, null);
        }
        appContext.getUcXmppManager().disconnect();
    }

    /** A second tap within a second. */
    public synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClick < 1000;
        lastClick = now;
        return fast;
    }

    /** Opens the native chat with the user. */
    public static void chatToOther(Activity activity, String userId, String userName) {
        activity.startActivity(new Intent(activity, UcChatActivity.class)
                .putExtra(UcChatActivity.EXTRA_USER_ID, userId).putExtra(UcChatActivity.EXTRA_USER_NAME, userName));
    }
}

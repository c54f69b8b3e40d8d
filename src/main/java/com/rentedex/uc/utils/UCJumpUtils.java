package com.rentedex.uc.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.uc.AppContext;
import com.rentedex.uc.entity.common.MUcLoginInfo;

/**
 * The native chat (UC, ucType "local"): its sign-in is kept in the app's memory for the pages
 * ("ip", "port", "jid", "token", "userid", "username"). The native chat client itself is not part
 * of this build; the chat of this build is the IM kit's.
 */
public class UCJumpUtils {
    private static final UCJumpUtils instance = new UCJumpUtils();
    private static final String[] KEYS = {"ip", "port", "jid", "token", "userid", "username"};
    private long lastClick;

    public static UCJumpUtils getInstance() {
        return instance;
    }

    /** Keeps the sign-in; the address is ip, else the extranet one. */
    public void initUcLoginInfo(MUcLoginInfo info, AppContext appContext, Activity activity) {
        String ip = TextUtils.isEmpty(info.getIp()) ? info.getExtranetIp() : info.getIp();
        String[] values = {ip, info.getPort(), info.getJid(), info.getToken(), info.getUserId(), info.getUserName()};
        for (int i = 0; i < KEYS.length; i++) {
            appContext.setMemCache(KEYS[i], values[i]);
        }
    }

    /** Forgets the sign-in. */
    public void closeUCConnection(Context context, AppContext appContext) {
        for (String key : KEYS) {
            appContext.setMemCache(key, null);
        }
    }

    /** A second tap within a second. */
    public synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClick < 1000;
        lastClick = now;
        return fast;
    }

    /** A chat with the user in the native chat, which this build has not: the user hears so. */
    public static void chatToOther(Activity activity, String userId, String userName) {
        ToastCommonUtil.showToast(activity.getString(R.string.chat_app_unavailable));
    }
}

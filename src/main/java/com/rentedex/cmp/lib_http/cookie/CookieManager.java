package com.rentedex.cmp.lib_http.cookie;

import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.lib_http.entity.SessionInfo;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;

/**
 * Keeps the current session, in memory and in local data, so that a restarted app still has it.
 */
public class CookieManager {
    private static final String KEY = "session_info";
    private static SessionInfo session;
    private static boolean loaded;

    public static synchronized SessionInfo getSession() {
        if (!loaded) {
            session = GsonUtil.fromJson(LocalDataUtile.getDataForKey(KEY), SessionInfo.class);
            loaded = true;
        }
        return session;
    }

    /**
     * A null session signs the app out of the server: nothing is sent as the session any more.
     */
    public static synchronized void setSession(SessionInfo sessionInfo) {
        session = sessionInfo;
        loaded = true;
        LocalDataUtile.saveDataForKey(KEY, sessionInfo == null ? null : GsonUtil.toJson(sessionInfo), true);
    }

    public static boolean isTokenOk() {
        return isTokenOk(false);
    }

    /**
     * True while the stored token has not expired; with orSession, a stored session id is enough
     * too.
     */
    public static boolean isTokenOk(boolean orSession) {
        SessionInfo s = getSession();
        if (s == null) {
            return false;
        }
        if (!StringUtils.isEmpty(s.getToken()) && s.getTokenValidTime() > System.currentTimeMillis()) {
            return true;
        }
        return orSession && !StringUtils.isEmpty(s.getJsessionId()) && !"null".equals(s.getJsessionId());
    }
}

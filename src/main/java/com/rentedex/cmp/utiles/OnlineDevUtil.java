package com.rentedex.cmp.utiles;

import android.content.Context;

import com.rentedex.cmp.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which other clients of the user are signed in, per server, as the message list reports them
 * ("onlineDev": the kinds, comma separated, e.g. "pc,uc").
 */
public class OnlineDevUtil {
    private static final Map<String, String> ONLINE_DEV = new ConcurrentHashMap<>();

    public static void setOnlineDev(String serverId, String onlineDev) {
        ONLINE_DEV.put(serverId, onlineDev == null ? "" : onlineDev);
    }

    /** The signed-in kinds, comma separated ("" for none). */
    public static String getOnlineDev(String serverId) {
        String online = ONLINE_DEV.get(serverId);
        return online == null ? "" : online;
    }

    /** Whether the user's desktop client (uc) is signed in. */
    public static boolean isUcOnline(String serverId) {
        return isOnline(serverId, "uc");
    }

    /** Whether the user is signed in on a computer's browser (pc). */
    public static boolean isPcOnline(String serverId) {
        return isOnline(serverId, "pc");
    }

    public static boolean isWeChatOnline(String serverId) {
        return isOnline(serverId, "wechat");
    }

    private static boolean isOnline(String serverId, String kind) {
        String online = ONLINE_DEV.get(serverId);
        if (online != null) {
            for (String each : online.split(",")) {
                if (kind.equalsIgnoreCase(each.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** "PC, WeChat signed in": the user's other signed-in clients, for the message list's banner. */
    public static String getLoginHint(String serverId, Context context) {
        StringBuilder kinds = new StringBuilder();
        int[] names = {R.string.msg_online_pc, R.string.msg_online_uc, R.string.msg_online_wechat};
        String[] keys = {"pc", "uc", "wechat"};
        for (int i = 0; i < keys.length; i++) {
            if (isOnline(serverId, keys[i])) {
                kinds.append(kinds.length() > 0 ? "、" : "").append(context.getString(names[i]));
            }
        }
        return context.getString(R.string.msg_online_hint, kinds.toString());
    }
}

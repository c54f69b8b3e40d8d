package com.rentedex.cmp.utiles;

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

    /** Whether the user's desktop client (uc) is signed in. */
    public static boolean isUcOnline(String serverId) {
        String online = ONLINE_DEV.get(serverId);
        if (online != null) {
            for (String kind : online.split(",")) {
                if ("uc".equalsIgnoreCase(kind.trim())) {
                    return true;
                }
            }
        }
        return false;
    }
}

package com.rentedex.cmp.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Debug mode: in it, URLs that contain a key of the map are loaded from the mapped base instead.
 */
public class CMPDebugUtil {
    private static boolean isDebug;
    private static final Map<String, String> map = new HashMap<>();

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static boolean isMapping() {
        return isDebug && !map.isEmpty();
    }

    public static Map<String, String> getMap() {
        return map;
    }
}

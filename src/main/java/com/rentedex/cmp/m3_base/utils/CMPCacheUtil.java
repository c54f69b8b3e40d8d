package com.rentedex.cmp.m3_base.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values kept in memory for this run of the app only.
 */
public class CMPCacheUtil {
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    /** A null value removes the key. */
    public static void set(String key, Object value) {
        if (value == null) {
            CACHE.remove(key);
        } else {
            CACHE.put(key, value);
        }
    }

    public static Object get(String key) {
        return CACHE.get(key);
    }

    public static void remove(String key) {
        CACHE.remove(key);
    }
}

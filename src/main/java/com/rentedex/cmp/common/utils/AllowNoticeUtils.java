package com.rentedex.cmp.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** What the server allows each group chat to show. */
public class AllowNoticeUtils {
    private static final Map<String, Boolean> MAPS_POST = new ConcurrentHashMap<>();

    /** Whether the group's members are shown with their posts. */
    public static void setMaps_post(String groupId, boolean showPost) {
        MAPS_POST.put(groupId, showPost);
    }
}

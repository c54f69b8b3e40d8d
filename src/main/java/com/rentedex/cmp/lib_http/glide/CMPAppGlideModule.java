package com.rentedex.cmp.lib_http.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's Glide module (Glide generates GlideApp from it). It also keeps, per image URL, the
 * time stamp that is added to the URL, so that Glide fetches a picture again when its stamp
 * changes and takes it from its cache while it doesn't.
 */
@GlideModule
public final class CMPAppGlideModule extends AppGlideModule {
    private static final String KEY = "glide_url_timestamps";
    private static Map<String, Long> stamps;

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    /**
     * add: give the URL a new stamp (the picture may have changed); otherwise the stamp it has,
     * or none.
     */
    public static String getTimestampUrl(String url, boolean add) {
        Long stamp;
        if (add) {
            stamp = System.currentTimeMillis();
            stamps().put(url, stamp);
        } else {
            stamp = stamps().get(url);
        }
        return withStamp(url, stamp);
    }

    /** The URL with the stamp it was last given; one is given now if it has none. */
    public static String getLastTimestampUrl(String url) {
        if (url == null) {
            return url;
        }
        Long stamp = stamps().get(url);
        if (stamp == null) {
            return getTimestampUrl(url, true);
        }
        return withStamp(url, stamp);
    }

    /** Stores the stamps, so that a restarted app keeps using the cached pictures. */
    public static void persistence() {
        LocalDataUtile.saveDataForKey(KEY, GsonUtil.toJson(stamps()), true);
    }

    private static synchronized Map<String, Long> stamps() {
        if (stamps == null) {
            Map<String, Long> stored = GsonUtil.fromJson(LocalDataUtile.getDataForKey(KEY),
                    new TypeToken<Map<String, Long>>() {
                    }.getType());
            stamps = new ConcurrentHashMap<>();
            if (stored != null) {
                stamps.putAll(stored);
            }
        }
        return stamps;
    }

    private static String withStamp(String url, Long stamp) {
        if (url == null || stamp == null) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "t=" + stamp;
    }
}

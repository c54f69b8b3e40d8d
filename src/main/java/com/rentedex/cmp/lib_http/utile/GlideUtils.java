package com.rentedex.cmp.lib_http.utile;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.Map;

/**
 * Loads pictures into image views with Glide; pictures from the server are asked for with the
 * session's headers (HeaderUtile), so that signed-in-only pictures load too.
 */
public class GlideUtils {

    public static void loadWithSession(Context context, String url, ImageView imageView) {
        loadWithSession(context, url, imageView, false);
    }

    public static void loadWithSession(Context context, String url, ImageView imageView, boolean circle) {
        loadWithSession(context, url, null, imageView, circle, true, imageView == null ? null : imageView.getScaleType());
    }

    public static void loadWithSession(Context context, String url, Integer defRes, ImageView imageView,
                                       boolean circle, boolean cache, ImageView.ScaleType scaleType) {
        loadWithSession(context, url, defRes, imageView, circle, cache, scaleType, 0);
    }

    /**
     * circle crops the picture round, otherwise radiusDp rounds its corners; cache keeps it in
     * Glide's caches; defRes (may be null) shows while loading and on failure.
     */
    public static void loadWithSession(Context context, String url, Integer defRes, ImageView imageView,
                                       boolean circle, boolean cache, ImageView.ScaleType scaleType, int radiusDp) {
        if (context == null || imageView == null) {
            return;
        }
        imageView.setScaleType(scaleType);
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(cache ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE)
                .skipMemoryCache(!cache);
        if (defRes != null) {
            options = options.placeholder(defRes).error(defRes);
        }
        if (circle) {
            options = options.circleCrop();
        } else if (radiusDp > 0) {
            options = options.transform(new RoundedCorners((int) (radiusDp * context.getResources().getDisplayMetrics().density)));
        }
        Object model = url;
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            LazyHeaders.Builder headers = new LazyHeaders.Builder();
            for (Map.Entry<String, String> header : HeaderUtile.getHander(null, url).entrySet()) {
                if (header.getValue() != null) {
                    headers.addHeader(header.getKey(), header.getValue());
                }
            }
            model = new GlideUrl(url, headers.build());
        }
        Glide.with(context).load(model).apply(options).into(imageView);
    }

    /** Shows the drawable named name (from the app's resources). */
    public static void loadFromRes(Context context, String name, ImageView imageView) {
        if (context == null || imageView == null || name == null) {
            return;
        }
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id != 0) {
            Glide.with(context).load(id).into(imageView);
        }
    }

    /** Shows the avatar of the user with this id. */
    public static void loadHandler(Context context, String userId, ImageView imageView, boolean circle) {
        loadWithSession(context, M3UrlUtile.getUserAvatarUrl(userId), null, imageView, circle, true, ImageView.ScaleType.FIT_CENTER);
    }
}

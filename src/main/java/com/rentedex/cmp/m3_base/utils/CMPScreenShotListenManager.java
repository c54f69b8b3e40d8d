/*
 * Registers a media-store observer on the external images collection. On each change it looks up
 * the newest image by date added. If that image's path contains "screenshot" in any case and
 * differs from the last one reported, the path is remembered. The callback's onSuccess then gets
 * the front page's title, found by reflection.
 */
package com.rentedex.cmp.m3_base.utils;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Watches the pictures for new screenshots and reports each one once, with the title of the page
 * in front (its getScreenShotPageTitle), to the callback.
 */
public class CMPScreenShotListenManager {
    /**
     * Only the last reported path is kept, so repeated change events for one file report it once.
     */
    private static String lastPath;

    public static void init(Context context, CMPResultCallback<Object> callback) {
        // The application context is used so the observer holds no activity.
        Context app = context.getApplicationContext();
        // true also watches descendant URIs, so changes to single images notify this observer.
        app.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        String path = latestImage(app);
                        // Example: a path ending in Screenshots/Screenshot_1.png passes, while
                        // DCIM/Camera/IMG_2.jpg does not.
                        if (path != null && !path.equals(lastPath) && path.toLowerCase(Locale.ROOT).contains("screenshot")) {
                            lastPath = path;
                            callback.onSuccess(pageTitle());
                        }
                    }
                });
    }

    private static String latestImage(Context context) {
        // Sorted newest first; only the first row's DATA column is read.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            // Any query failure, such as a missing read permission, counts as no image, and
            // nothing is reported.
            return null;
        }
    }

    /** The front screen's getScreenShotPageTitle(), else its class name. */
    private static String pageTitle() {
        Activity top = BaseApplication.getInstance() == null ? null : BaseApplication.getInstance().getTopActivity();
        if (top == null) {
            return "";
        }
        // Walks up the class chain because getDeclaredMethod sees only methods declared on that
        // exact class, private ones included.
        for (Class<?> c = top.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("getScreenShotPageTitle");
                method.setAccessible(true);
                Object title = method.invoke(top);
                return title == null ? "" : title.toString();
            } catch (NoSuchMethodException ignored) {
            } catch (Exception e) {
                // A missing method moves the search to the superclass; any other failure stops it,
                // and the class name is used instead.
                break;
            }
        }
        // Reached when no class in the chain declares the method or invoking it failed.
        return top.getClass().getSimpleName();
    }
}

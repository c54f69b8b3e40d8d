/*
 * On a web view long press, decides whether a picture was hit. For a picture, it resolves the
 * picture to a local file on a worker thread, then opens the picture menu on the UI thread with
 * both the file path and the page's URL.
 */
package com.rentedex.cmp.ui.main.utile;

import android.app.Activity;
import android.webkit.WebView;

import com.bumptech.glide.Glide;
import com.rentedex.cmp.lib_swipeclose.OriginalContextInterface;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaWebView;

/** A long press on a picture in a web page: fetches the picture and offers its menu. */
public class WebviewPictureLongClickUtil {

    /** True (press used) when a picture was pressed. */
    public static boolean onWebviewLongClick(CordovaWebView appView, Activity activity, OriginalContextInterface originalContextInterface) {
        WebView.HitTestResult hit = ((WebView) appView.getView()).getHitTestResult();
        if (hit == null || (hit.getType() != WebView.HitTestResult.IMAGE_TYPE && hit.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            return false;
        }
        String url = hit.getExtra();
        // Inline data: pictures are not handled here; returning false leaves the press to the web
        // view.
        if (url == null || url.startsWith("data:")) {
            return false;
        }
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                String path = url.startsWith("file://") ? url.substring(7)
                        : Glide.with(activity.getApplicationContext()).downloadOnly().load(url).submit().get().getAbsolutePath();
                if (new File(path).exists()) {
                    activity.runOnUiThread(() -> PictureLongClickUtil.showPictureLongClickDialog(activity, true, true, false, true, true, true, path, url, originalContextInterface));
                }
            } catch (Exception e) {
                // nothing to offer without the picture
            }
        });
        // Shutdown lets the queued task finish and then ends the thread.
        executor.shutdown();
        // The press counts as used, though the menu only appears later, or never if fetching
        // fails.
        return true;
    }
}

// Stand-in for the maker's WebViewReady added to Cordova (org.apache.cordova): runs work on the UI thread once the
// device's web view engine is loaded, for a screen that is still there.
package org.apache.cordova;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.CookieManager;

public class WebViewReady {
    private static final String TAG = "WebViewReady";

    public interface ReadyCallback {
        void userReady();
    }

    public interface CallBack extends ReadyCallback {
        void onReady();

        @Override
        default void userReady() {
            onReady();
        }
    }

    private static volatile boolean engineLoaded;

    public static void listenOnUiThread(final Activity activity, final ReadyCallback callback) {
        runOnUiThreadWhenReady(() -> {
            if (activity.isFinishing() || activity.isDestroyed()) {
                LOG.d(TAG, "activity gone, dropped: " + activity);
                return;
            }
            callback.userReady();
        });
    }

    public static void listenOnUiThread(final Fragment fragment, final ReadyCallback callback) {
        runOnUiThreadWhenReady(() -> {
            if (fragment.getActivity() == null) {
                LOG.d(TAG, "fragment not attached, dropped: " + fragment);
                return;
            }
            callback.userReady();
        });
    }

    /**
     * How long a page just loaded needs before what it writes to localStorage has been stored (ms).
     */
    public static int getLocalStorageDelayTime() {
        return 500;
    }

    private static void runOnUiThreadWhenReady(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadEngine();
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> {
                loadEngine();
                runnable.run();
            });
        }
    }

    /**
     * The first use of the cookie manager loads the web view provider.
     */
    private static void loadEngine() {
        if (!engineLoaded) {
            CookieManager.getInstance();
            engineLoaded = true;
        }
    }
}

package com.rentedex.cmp.common.extentions;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.support.v4.app.Fragment;
import android.view.View;

import com.rentedex.cmp.common.utils.ToastCommonUtil;

import java.util.Locale;

import io.reactivex.disposables.Disposable;
import kotlin.Unit;

/**
 * The extensions of Android.kt and RxJava.kt in the forms that Java code calls them: toasts from
 * any thread, throttled clicks, delayed and repeated work on the main thread, work tied to an
 * activity's resume, pause and end.
 */
public class AndroidUtil {
    private static final long LONG_THROTTLE_MS = 2000;

    /** Told when something happened. */
    public interface EventCallback {
        void onEvent();
    }

    /** Asked on each tick whether the wait is over. */
    public interface JudgeCallback {
        boolean onJudge();
    }

    /** Told of each tick's count. */
    public interface CountCallback {
        void onCount(int count);
    }

    /** Given the timer when it starts, then asked with each tick's count whether the wait is over. */
    public interface CountDisposableJudgeCallback {
        void onSubscribe(Disposable disposable);

        boolean onJudge(int count);
    }

    /** Shows the text as a short toast, on the main thread whatever thread asks. */
    public static void toastShort(final String text) {
        RxJavaKt.runOnUiThread(() -> {
            ToastCommonUtil.showToastShort(text);
            return Unit.INSTANCE;
        });
    }

    public static void throttleFirstClick(View view, View.OnClickListener listener) {
        AndroidKt.throttleFirstClick(view, 1000, listener, null);
    }

    public static void throttleFirstClickLong(View view, View.OnClickListener listener) {
        AndroidKt.throttleFirstClick(view, LONG_THROTTLE_MS, listener, null);
    }

    public static void runOnUiThread(Fragment fragment, Runnable action) {
        AndroidKt.runOnUiThread(fragment, action);
    }

    public static void delayThenRunOnUiThread(long ms, Runnable action) {
        delayThenRunOnUiThreadWithRet(ms, action);
    }

    /** Skipped when the owner is destroyed by then. */
    public static void delayThenRunOnUiThread(long ms, LifecycleOwner owner, Runnable action) {
        RxJavaKt.delayThenRunOnUiThread(ms, owner, () -> {
            action.run();
            return Unit.INSTANCE;
        });
    }

    public static Disposable delayThenRunOnUiThreadWithRet(long ms, Runnable action) {
        return RxJavaKt.delayThenRunOnUiThread(ms, () -> {
            action.run();
            return Unit.INSTANCE;
        });
    }

    public static Disposable intervalUntilSuccess(long ms, boolean immediately, JudgeCallback callback) {
        return RxJavaKt.intervalUntilSuccess(ms, immediately, count -> callback.onJudge());
    }

    public static Disposable intervalUntilSuccessOnMain(long ms, boolean immediately, LifecycleOwner owner, JudgeCallback callback) {
        return RxJavaKt.intervalUntilSuccessOnMain(ms, immediately, owner, count -> callback.onJudge());
    }

    /** Ticks until the owner is destroyed. */
    public static Disposable intervalUntilSuccessOnMain(long ms, boolean immediately, LifecycleOwner owner, CountCallback callback) {
        return RxJavaKt.intervalUntilSuccessOnMain(ms, immediately, owner, count -> {
            callback.onCount(count);
            return false;
        });
    }

    public static Disposable intervalUntilSuccessOnMain(long ms, boolean immediately, LifecycleOwner owner, CountDisposableJudgeCallback callback) {
        return RxJavaKt.intervalUntilSuccessOnMain(ms, immediately, owner, disposable -> {
            callback.onSubscribe(disposable);
            return Unit.INSTANCE;
        }, callback::onJudge);
    }

    /** Whether two texts are equal; nullEqualsEmpty: null and "" count as equal. */
    public static boolean isStringEqual(String a, String b, boolean nullEqualsEmpty) {
        if (nullEqualsEmpty) {
            a = a == null ? "" : a;
            b = b == null ? "" : b;
        }
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isStringEqual(String a, String b) {
        return isStringEqual(a, b, true);
    }

    public static String formatDate(long time, String format, Locale locale) {
        return AndroidKt.formatDate(time, format, locale);
    }

    /** The time that the text gives in the format; throws when it doesn't match. */
    public static long getTime(String time, String format) {
        return AndroidKt.getTime(time, format, Locale.getDefault());
    }

    public static void doOnResume(Activity activity, Runnable action) {
        AndroidKt.doOnResumed(activity, a -> {
            action.run();
            return Unit.INSTANCE;
        });
    }

    public static void doOnPause(Activity activity, Runnable action) {
        AndroidKt.doOnPaused(activity, a -> {
            action.run();
            return Unit.INSTANCE;
        });
    }

    /** Runs the action once, when the activity is destroyed. */
    public static void doOnDestroy(Activity activity, Runnable action) {
        AndroidKt.doOnDestroyed(activity, a -> {
            action.run();
            return Unit.INSTANCE;
        });
    }
}

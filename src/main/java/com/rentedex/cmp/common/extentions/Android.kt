package com.rentedex.cmp.common.extentions

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.rentedex.cmp.common.base.BaseApplication
import com.rentedex.cmp.common.utils.GsonUtil
import com.rentedex.cmp.common.utils.ToastCommonUtil
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The path without a leading "file://" scheme. */
fun String.removeFileScheme(): String = removePrefix("file://")

/** The application's context. */
fun getAppCtx(): Context = BaseApplication.getInstance()

/** The activity on top of the app's stack, if any. */
fun getTopActivity(): Activity? = BaseApplication.getInstance()?.topActivity

private fun onMain(action: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post(action)
}

private val mainHandler by lazy { android.os.Handler(Looper.getMainLooper()) }

// ---- toasts ----

fun toast(resId: Int) = onMain { ToastCommonUtil.showToast(resId) }

fun toast(msg: CharSequence?) = onMain { ToastCommonUtil.showToast(msg?.toString() ?: "") }

@JvmName("toastText")
fun CharSequence?.toast() = toast(this)

// ---- sizes and colours ----

fun dpToPx(dp: Int): Int = dpToPx(dp.toFloat())

fun dpToPx(dp: Float): Int =
    (dp * android.content.res.Resources.getSystem().displayMetrics.density + 0.5f).toInt()

@JvmName("intDpToPx")
fun Int.dpToPx(): Int = dpToPx(this)

/** A colour from page text: "#rrggbb", "#aarrggbb" or the same without '#'. */
fun parseColor(color: String): Int = Color.parseColor(if (color.startsWith("#")) color else "#$color")

// ---- strings and dates ----

/** The text without any whitespace. */
fun replaceBlank(text: String?): String = text?.replace(Regex("\\s"), "") ?: ""

/** A file name with the characters that file names can't hold replaced by '_'. */
fun replaceSpecialCharacters(name: String): String = name.replace(Regex("[\\\\/:*?\"<>|]"), "_")

fun formatDate(time: Long, format: String, locale: Locale = Locale.getDefault()): String =
    SimpleDateFormat(format, locale).format(Date(time))

/** The time that the text gives in the format; throws when it doesn't match. */
fun getTime(time: String, format: String, locale: Locale = Locale.getDefault()): Long =
    SimpleDateFormat(format, locale).parse(time)!!.time

// ---- preferences ----

/** A value stored with putEncodedString, decoded; a value stored plainly comes back as it is. */
fun SharedPreferences.getDecodedString(key: String): String? {
    val value = getString(key, null) ?: return null
    return try {
        AndroidDesUtil.decode(value)
    } catch (e: Exception) {
        value
    }
}

fun SharedPreferences.Editor.putEncodedString(key: String, value: String?): SharedPreferences.Editor =
    putString(key, AndroidDesUtil.encode(value))

// ---- views and dialogs ----

/**
 * Runs the click only when the last one is more than [ms] ago: [onClickListener], then [action].
 */
fun View.throttleFirstClick(ms: Long = 1000, onClickListener: View.OnClickListener? = null, action: ((View) -> Unit)? = null) {
    var last = 0L
    setOnClickListener { v ->
        val now = SystemClock.elapsedRealtime()
        if (last == 0L || now - last >= ms) {
            last = now
            onClickListener?.onClick(v)
            action?.invoke(v)
        }
    }
}

fun View.throttleFirstClick(action: (View) -> Unit) = throttleFirstClick(1000, null, action)

/** The same for a view of this fragment. */
fun Fragment.throttleFirstClick(view: View, ms: Long = 1000, onClickListener: View.OnClickListener) =
    view.throttleFirstClick(ms, onClickListener)

fun safetyAddView(parent: ViewGroup?, child: View?) {
    if (parent == null || child == null || child.parent === parent) return
    safetyRemoveFromParent(child)
    parent.addView(child)
}

fun safetyRemoveFromParent(view: View?) {
    (view?.parent as? ViewGroup)?.removeView(view)
}

private fun Dialog.ownerAlive(): Boolean {
    val activity = ownerActivity ?: (context as? Activity)
    return activity == null || !(activity.isFinishing || activity.isDestroyed)
}

/** Shows the dialog unless it shows already or its activity is gone. */
fun Dialog?.safetyShow() {
    if (this != null && !isShowing && ownerAlive()) show()
}

/** Dismisses the dialog if it shows and its activity is still there. */
fun safetyDismiss(dialog: Dialog?) {
    if (dialog != null && dialog.isShowing && dialog.ownerAlive()) {
        try {
            dialog.dismiss()
        } catch (e: IllegalArgumentException) {
            // its window is gone already
        }
    }
}

@JvmName("safetyDismissThis")
fun Dialog?.safetyDismiss() = safetyDismiss(this)

// ---- activity lifecycle ----

private val lifeCycleListeners = HashMap<Any, Application.ActivityLifecycleCallbacks>()

private fun Activity.listen(key: Any, resumed: ((Activity) -> Unit)? = null, paused: ((Activity) -> Unit)? = null,
                            destroyed: ((Activity) -> Unit)? = null) {
    val owner = this
    val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(a: Activity, b: Bundle?) {}
        override fun onActivityStarted(a: Activity) {}
        override fun onActivityResumed(a: Activity) {
            if (a === owner) resumed?.invoke(a)
        }

        override fun onActivityPaused(a: Activity) {
            if (a === owner) paused?.invoke(a)
        }

        override fun onActivityStopped(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
        override fun onActivityDestroyed(a: Activity) {
            if (a === owner) {
                destroyed?.invoke(a)
                dropLifeCycleListener(key, a.application)
            }
        }
    }
    synchronized(lifeCycleListeners) { lifeCycleListeners.put(key, callbacks) }
    application.registerActivityLifecycleCallbacks(callbacks)
}

/** Runs [action] each time the activity resumes, until removed or the activity is destroyed. */
fun Activity.doOnResumed(action: (Activity) -> Unit) = listen(action, resumed = action)

/** Runs [action] each time the activity pauses, until removed or the activity is destroyed. */
fun Activity.doOnPaused(action: (Activity) -> Unit) = listen(action, paused = action)

/** Runs [action] once when the activity is destroyed. */
fun Activity.doOnDestroyed(action: (Activity) -> Unit) = listen(action, destroyed = action)

/** Stops a listener given to doOnResumed, doOnPaused or doOnDestroyed. */
fun Activity.removeLifeCycleListener(action: Any) = dropLifeCycleListener(action, application)

private fun dropLifeCycleListener(key: Any, app: Application) {
    val callbacks = synchronized(lifeCycleListeners) { lifeCycleListeners.remove(key) } ?: return
    app.unregisterActivityLifecycleCallbacks(callbacks)
}

// ---- threads ----

/** Runs the action on the main thread while the fragment has its activity. */
fun Fragment.runOnUiThread(action: Runnable) {
    activity?.runOnUiThread(action)
}

// ---- logs and JSON ----

fun logD(tag: String?, msg: String) {
    Log.d(tag ?: "CMP", msg)
}

fun logE(e: Throwable? = null, msg: () -> String) {
    Log.e("CMP", msg(), e)
}

fun Any.toJson(): String = GsonUtil.toJson(this)

fun <T> String.toObj(clazz: Class<T>): T? = try {
    GsonUtil.fromJson(this, clazz)
} catch (e: Exception) {
    null
}

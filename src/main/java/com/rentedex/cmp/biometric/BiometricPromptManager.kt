/*
 * Runs one fingerprint check through FingerprintManager while showing a prompt built here in code.
 * authenticate starts the sensor with a fresh CancellationSignal and posts show() to the UI
 * thread. show() builds either the small AlertDialog or, when showWithFullScreenBg was called
 * first, the full-screen form from BgInfo. The sensor's answers arrive on the main looper, and
 * dismiss() is the shared end point that cancels the signal and closes the dialog.
 * setPositiveButton and showWithFullScreenBg must be called before authenticate, since show()
 * reads them when it builds the dialog.
 */
package com.rentedex.cmp.biometric

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestOptions
import com.rentedex.cmp.R
import com.rentedex.cmp.common.extentions.dpToPx

/**
 * Asks for a fingerprint with a prompt of the app's own: a small dialog (with the positive button
 * that gives up), or a full screen with the user's picture and name and up to two buttons (BgInfo).
 */
class BiometricPromptManager private constructor(private val activity: Activity) {
    /**
     * The prompt built by the latest show(); null until show() has run on the UI thread.
     */
    private var dialog: Dialog? = null
    /**
     * The prompt's status line, kept so that a failed match can swap its text to the retry hint.
     */
    private var hint: TextView? = null
    private var positiveText: String? = null
    private var bgInfo: BgInfo? = null
    /**
     * The signal of the latest authenticate call; dismiss() cancels it.
     */
    private var cancel: CancellationSignal? = null

    companion object {
        /** The error when the user gave up (the positive button or back). */
        const val CANCELED = 10

        @JvmStatic
        fun with(activity: Activity) = BiometricPromptManager(activity)
    }

    fun setPositiveButton(text: String): BiometricPromptManager {
        positiveText = text
        return this
    }

    /** The full-screen form; null when the screen is gone. */
    fun showWithFullScreenBg(info: BgInfo): BiometricPromptManager? {
        if (activity.isFinishing || activity.isDestroyed) return null
        bgInfo = info
        return this
    }

    fun authenticate(callback: BiometricPromptCompat.OnBiometricIdentifyCallback) {
        val manager = BiometricPromptCompat.manager(activity)
        // With no fingerprint service or no sensor, the callback hears
        // FINGERPRINT_ERROR_HW_UNAVAILABLE at once and no prompt is shown.
        if (manager == null || !manager.isHardwareDetected) {
            callback.onError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE, activity.getString(R.string.biometric_unavailable))
            return
        }
        val signal = CancellationSignal()
        cancel = signal
        // The dialog is built on the UI thread, while the sensor is started right away from the
        // calling thread.
        activity.runOnUiThread { show(callback) }
        manager.authenticate(null, signal, 0, object : FingerprintManager.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                callback.onSucceeded()
                if (callback.needDismissWhenSuccess()) dismiss()
            }

            override fun onAuthenticationFailed() {
                // A finger that doesn't match only changes the hint, and the sensor keeps
                // listening.
                hint?.setText(R.string.biometric_retry)
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                // dismiss() cancels the signal, and the sensor then reports the cancel as an
                // error, which this check drops. For example, tapping the small dialog's button
                // runs giveUp, so the callback hears CANCELED (10) once and not the sensor's
                // cancel as well.
                if (signal.isCanceled) return
                dismiss()
                callback.onError(errorCode, errString?.toString() ?: "")
            }
        }, Handler(Looper.getMainLooper()))
    }

    private fun show(callback: BiometricPromptCompat.OnBiometricIdentifyCallback) {
        // The activity may have gone away between authenticate and this posted call; then no
        // dialog is made.
        if (activity.isFinishing || activity.isDestroyed) return
        // Cancelling either dialog, or tapping the small dialog's button, ends here: the sensor is
        // stopped first, then the callback hears CANCELED.
        val giveUp = {
            dismiss()
            callback.onError(CANCELED, activity.getString(R.string.biometric_canceled))
        }
        val info = bgInfo
        val text = TextView(activity).apply {
            setText(R.string.biometric_hint)
            gravity = Gravity.CENTER
            setPadding(0, dpToPx(16), 0, dpToPx(16))
        }
        hint = text
        // No BgInfo means the small dialog, whose button text falls back to the platform's cancel
        // string.
        dialog = if (info == null) {
            AlertDialog.Builder(activity).setView(text)
                .setPositiveButton(positiveText ?: activity.getString(android.R.string.cancel)) { _, _ -> giveUp() }
                .setOnCancelListener { giveUp() }
                .create()
        } else {
            val root = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setBackgroundColor(Color.WHITE)
            }
            val avatar = ImageView(activity)
            root.addView(avatar, LinearLayout.LayoutParams(dpToPx(72), dpToPx(72)))
            val headers = LazyHeaders.Builder()
            // Header entries with a null value are left out of the picture request.
            info.urlHeader?.forEach { (key, value) -> if (value != null) headers.addHeader(key, value) }
            // With no URL the default avatar is set directly. Glide shows the same picture while
            // loading and on failure.
            if (!info.url.isNullOrEmpty()) {
                Glide.with(activity).load(GlideUrl(info.url, headers.build()))
                    .apply(RequestOptions().circleCrop().placeholder(R.drawable.login_avatar).error(R.drawable.login_avatar)).into(avatar)
            } else {
                avatar.setImageResource(R.drawable.login_avatar)
            }
            root.addView(TextView(activity).apply { setText(info.name); gravity = Gravity.CENTER })
            root.addView(text)
            // Each button appears only when its text is set, and only the second takes a colour.
            addButton(root, info.bt1text, null, info.bt1Listener)
            addButton(root, info.bt2text, info.bt2Color, info.bt2Listener)
            Dialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen).apply {
                setContentView(root)
                setOnCancelListener { giveUp() }
            }
        }
        dialog?.show()
    }

    private fun addButton(root: LinearLayout, text: String?, color: Int?, listener: View.OnClickListener?) {
        if (text.isNullOrEmpty()) return
        root.addView(Button(activity).apply {
            setText(text)
            // A colour of 0, BgInfo's default, keeps the button's own text colour.
            if (color != null && color != 0) setTextColor(color)
            // A tap closes the prompt and stops the sensor before the listener runs. Since the
            // cancel's error is dropped, the callback hears nothing in this case.
            setOnClickListener { v ->
                dismiss()
                listener?.onClick(v)
            }
        })
    }

    fun isShowing(): Boolean = dialog?.isShowing == true

    fun dismiss() {
        // Cancelling first stops the sensor, so its later cancel error is ignored in
        // onAuthenticationError.
        cancel?.cancel()
        // Only a showing dialog is dismissed; before show() has run, only the sensor is stopped.
        dialog?.takeIf { it.isShowing }?.dismiss()
    }

    /** The full-screen prompt: the user's picture (url, asked for with urlHeader) and name, and its buttons. */
    class BgInfo(var url: String?, var name: String?) {
        var urlHeader: Map<String, String?>? = null
        var bt1text: String? = null
        var bt1Listener: View.OnClickListener? = null
        var bt2text: String? = null
        var bt2Color: Int = 0
        var bt2Listener: View.OnClickListener? = null
    }
}

/*
 * A non-cancellable, centered dialog with a title, a message and a confirm button, built entirely
 * in the constructor. The confirm button dismisses the dialog and then tells the SureCallback
 * given to setCall. setCancelListener can show or hide a cancel button, and show does nothing once
 * the owner activity is gone.
 */
package com.rentedex.cmp.manager.updateapp

import android.app.Activity
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rentedex.cmp.R
import com.rentedex.cmp.common.extentions.dpToPx
import com.rentedex.cmp.common.extentions.safetyDismiss
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialog

class ZIPUpdateDialog : OrderedDialog {
    val activity: Activity

    constructor(
        activity: Activity,
        title: String,
        message: String,
        sureText: String = activity.getString(R.string.common_sure)
    ) : super(activity, R.style.style_wifi_dialog) {
        this.activity = activity
        // The 30dp side padding on the decor view keeps the full-width window off the screen
        // edges.
        val lp = window!!.decorView
        lp.setPadding(30.dpToPx(), 0, 30.dpToPx(), 0)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window!!.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_zip_update_show, null)
        val tvTitle: TextView = view.findViewById<TextView>(R.id.tv_dialog_title)!!
        val tvMessage: TextView = view.findViewById<TextView>(R.id.tv_dialog_message)!!
        val tvSure: TextView = view.findViewById<TextView>(R.id.tv_dialog_sure)!!
        // An empty title or message hides its view instead of showing a blank line.
        if (TextUtils.isEmpty(title)) {
            tvTitle.visibility = View.GONE
        } else {
            tvTitle.text = title
        }
        if (TextUtils.isEmpty(message)) {
            tvMessage.visibility = View.GONE
        } else {
            tvMessage.text = message
        }
        tvSure.text = sureText
        tvSure.setOnClickListener {
            safetyDismiss()
            // Nothing is called if setCall was never used; the dialog is dismissed either way.
            mCall?.let {
                it.call(true)
            }
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        this.addContentView(view, ViewGroup.LayoutParams(-1, -2))

    }

    var mCall: SureCallback? = null
    fun setCall(call: SureCallback) {
        mCall = call
    }

    /**
     * Relies on the content added in the constructor, and the layout must hold tv_dialog_cancel or
     * the !! throws. Cancel only dismisses the dialog; it does not call mCall.
     */
    fun setCancelListener(showCancel: Boolean = true) {
        if (showCancel) {
            findViewById<TextView>(R.id.tv_dialog_cancel)!!.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_dialog_cancel)!!.setOnClickListener { this.dismiss() }
        } else {
            findViewById<TextView>(R.id.tv_dialog_cancel)!!.visibility = View.GONE
        }
    }

    /**
     * Skips showing when there is no owner activity or it has been destroyed, so the window is
     * never attached to a dead activity.
     */
    override fun show() {
        if (ownerActivity != null && !ownerActivity!!.isDestroyed) {
            super.show()
        }
    }

    interface SureCallback {
        fun call(success: Boolean)
    }
}

/*
 * Builds a full-width dialog pinned to the top of the screen that shows today's date, a clock and
 * a sign-in label made from the sign type and time. The constructor does all the setup and
 * attaches the inflated layout with addContentView. The clock is refreshed from a repeating
 * callback whose condition turns true once the activity is destroyed or the dialog is no longer
 * showing. show only goes ahead while ownerActivity is set and not destroyed.
 */
package com.rentedex.cmp.ui

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rentedex.cmp.R
import com.rentedex.cmp.common.extentions.dpToPx
import com.rentedex.cmp.common.extentions.formatDate
import com.rentedex.cmp.common.extentions.intervalUntilSuccessOnMain
import com.rentedex.cmp.common.extentions.safetyDismiss
import com.rentedex.cmp.common.extentions.throttleFirstClick
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialog
import java.util.Locale

class AutoSignDialog(
    val activity: Activity,
    signType: Int,
    signTime: String,
) : OrderedDialog(activity, R.style.style_wifi_dialog) {
    init {
        // show() checks ownerActivity, so it must be set here or the dialog can never appear.
        ownerActivity = activity
        window!!.decorView.setPadding(dpToPx(13), dpToPx(20), dpToPx(13), 0)
        window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT
        )
        window!!.setGravity(Gravity.TOP)
        this.setCanceledOnTouchOutside(false)
        val root = LayoutInflater.from(context).inflate(R.layout.auto_sign_dialog, null)
        //日期
        val dateTv = root.findViewById<TextView>(R.id.date)
        // English locales get the "dd MMM yyyy" pattern; every other language falls back to the
        // Chinese-style pattern with Locale.CHINA.
        if (Locale.getDefault().language == Locale.ENGLISH.language) {
            dateTv.text = formatDate(System.currentTimeMillis(), "dd MMM yyyy", Locale.ENGLISH);
        } else {
            dateTv.text = formatDate(System.currentTimeMillis(), "yyyy年MM月dd日", Locale.CHINA);
        }
        //时间
        val timeTv = root.findViewById<TextView>(R.id.time)
        // Interval is 5 * 1000 = 5000 ms. Each call writes the current HH:mm, then returns whether
        // the repetition should end.
        intervalUntilSuccessOnMain(5 * 1000, true, condition = {
            timeTv.text = formatDate(System.currentTimeMillis(), "HH:mm")
            return@intervalUntilSuccessOnMain activity.isDestroyed || !isShowing
        });

        //签到时间
        val signTimeTv = root.findViewById<TextView>(R.id.sign_time)
        // Type 1 prefixes the on-work label, type 2 the off-work label, each followed by one
        // space; any other value shows signTime unchanged.
        signTimeTv.text = when (signType) {
            1 -> context.getString(R.string.wifi_sign_in_on_work) + " " + signTime
            2 -> context.getString(R.string.wifi_sign_in_off_work) + " " + signTime
            else -> signTime
        }

        //关闭
        val close = root.findViewById<View>(R.id.close)
        close.throttleFirstClick {
            safetyDismiss()
        }
        addContentView(root, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT
        ))
    }

    /**
     * Strips at most one leading and one trailing double quote, so "\"Office\"" becomes Office and
     * a lone "\"" becomes an empty string.
     */
    fun fixSSID(ssid: String): String {
        var fixSSID = ssid
        if (fixSSID.startsWith("\"")) {
            fixSSID = fixSSID.substring(1)
        }
        if (fixSSID.endsWith("\"")) {
            fixSSID = fixSSID.substring(0, fixSSID.length - 1)
        }
        return fixSSID
    }

    override fun show() {
        if (ownerActivity != null && !ownerActivity!!.isDestroyed) {
            super.show()
        }
    }

    fun setWifiName(name: String) {
    }
}

/*
 * Checks the system's notification switch for the app. When it is off, it shows a dialog at most
 * once a day, and the dialog's positive button opens the app's notification settings. The last day
 * it asked is kept in shared preferences.
 */
package com.rentedex.cmp.utiles

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.support.v4.app.NotificationManagerCompat
import android.support.v7.app.AlertDialog
import com.rentedex.cmp.R

/** After sign-in: when the app's notifications are off, asks (once a day) to turn them on. */
object PushCheckUtil {
    private const val PREFS = "push_check"

    fun check(activity: Activity) {
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled() || activity.isFinishing) {
            return
        }
        // Whole days since the epoch, counted in UTC, so a new day starts at midnight UTC rather
        // than at local midnight.
        val day = System.currentTimeMillis() / (24 * 60 * 60 * 1000L)
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The default -1 never equals a real day number, so the first check always asks.
        if (prefs.getLong("lastDay", -1) == day) {
            return
        }
        // Saved before the dialog shows, so closing it without choosing still counts as asked for
        // today.
        prefs.edit().putLong("lastDay", day).apply()
        AlertDialog.Builder(activity)
            .setMessage(R.string.push_check_hint)
            .setNegativeButton(R.string.dialog_negative, null)
            .setPositiveButton(R.string.dialog_to_set) { _, _ ->
                activity.startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName))
            }
            .show()
    }
}

/*
 * Hosts an ImportantMsgFragment built from the intent's message and wires the close and share
 * buttons to it. Dismiss listeners are kept in a static list shared by all instances; whichever
 * instance is destroyed next notifies and empties it, then broadcasts "showNextMsg" locally.
 */
package com.rentedex.cmp.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.rentedex.cmp.R
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialogWrapper
import com.rentedex.cmp.entity.ImportantMsg
import com.rentedex.cmp.ui.fragment.ImportantMsgFragment

/**
 * Shows one important message (extra "important_msg", JSON with greetingId) full screen, with
 * close and share. Closing tells the dialog queue and lets the next queued message show.
 */
class ImportantMsgActivity : AppCompatActivity() {
    companion object {
        private val dismissListeners = mutableListOf<OrderedDialogWrapper.OnDismissListener>()

        @JvmStatic
        fun addDismissListener(listener: OrderedDialogWrapper.OnDismissListener) {
            dismissListeners.add(listener)
        }
    }

    private lateinit var fragment: ImportantMsgFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_important_msg)
        fragment = ImportantMsgFragment.newInstance(ImportantMsg.fromJson(intent.getStringExtra("important_msg")))
        // commitNow attaches the fragment at once, so it is in place before either button can be
        // tapped.
        supportFragmentManager.beginTransaction().replace(R.id.fl_important_msg, fragment).commitNow()
        findViewById<View>(R.id.tv_important_close)!!.setOnClickListener { finish() }
        findViewById<View>(R.id.tv_important_share)!!.setOnClickListener { fragment.getSharePath(fragment) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The list is copied and cleared before notifying, so a listener that adds itself again
        // during notifyDismiss waits for the next message instead of being called now or
        // disturbing the loop.
        val listeners = ArrayList(dismissListeners)
        dismissListeners.clear()
        listeners.forEach { it.notifyDismiss() }
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("showNextMsg"))
    }
}

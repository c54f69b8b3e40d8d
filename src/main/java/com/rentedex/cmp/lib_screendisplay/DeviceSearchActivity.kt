package com.rentedex.cmp.lib_screendisplay

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.hpplay.sdk.source.api.LelinkPlayer
import com.hpplay.sdk.source.browse.api.LelinkServiceManager
import java.lang.ref.WeakReference

/**
 * Wireless screen casting: searches the network for receivers and lists them. The player of a
 * running cast and its floating icon are kept here, so that casting can be stopped from anywhere.
 */
open class DeviceSearchActivity : AppCompatActivity() {
    companion object {
        @JvmField
        var player: WeakReference<LelinkPlayer>? = null

        @JvmField
        var floatIcon: WeakReference<View>? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_search)
        findViewById<View>(R.id.device_search_back)!!.setOnClickListener { finish() }
        val list = findViewById<ListView>(R.id.device_search_list)!!
        val state = findViewById<TextView>(R.id.device_search_state)!!
        state.setText(R.string.device_searching)
        LelinkServiceManager.getInstance(this).browse { receivers ->
            runOnUiThread {
                list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, receivers)
                state.setText(if (receivers.isEmpty()) R.string.device_search_none else R.string.device_search_choose)
            }
        }
    }

    override fun onDestroy() {
        LelinkServiceManager.getInstance(this).stopBrowse()
        super.onDestroy()
    }
}

/** The same search on the pad layout. */
class DeviceSearchPadActivity : DeviceSearchActivity()

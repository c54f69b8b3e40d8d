/*
 * Shows a privacy or user-service agreement in a Cordova web view and reports the user's choice
 * through the static listener. onCreate styles the title bar and buttons and loads the URL from
 * getPrivacyProtectionUrl only once the web view reports ready. Both buttons finish the page with
 * a slide-out animation and clear the listener before calling it. The title-bar back button and
 * the back key only move back through the web view's history, and onBackPressed is empty.
 */
package com.rentedex.cmp.ui

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.rentedex.cmp.R
import com.rentedex.cmp.common.extentions.dpToPx
import com.rentedex.cmp.common.extentions.throttleFirstClick
import com.rentedex.cmp.common.utils.CMPStatusBarUtiles
import com.rentedex.cmp.libCommonTitle.TitledLinearLayout
import com.rentedex.cmp.lib_swipeclose.WindowIsTranslucentSetUtil
import com.rentedex.cmp.m3_base.activity.CMPBaseWebActivity
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity
import com.rentedex.cmp.m3_base.entity.SimpleCallBack
import org.apache.cordova.WebViewReady
import org.apache.cordova.engine.SystemWebView
import java.util.Locale

class PrivacyProtectionCheckActivity : CMPBaseWebActivity() {

    companion object {
        const val IS_USE_USER = "IS_USE_USER"
        const val PRIVACY_PROTECTION = "PRIVACY_PROTECTION"

        /**
         * Static, so it outlives this activity until agree or disagree reports and clears it.
         * Callers set it before launching.
         */
        var listener: SimpleCallBack? = null

    }

    /**
     * Assigned in onCreate and later read by getScreenShotPageTitle, onMessage and the URL
     * selection, so none of these may run before onCreate.
     */
    private lateinit var titleLL: TitledLinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.privacy_lrotection_check_activity)
        titleLL = findViewById(R.id.title_l_l)

        // requestLayout below is needed so that this height change and the visibility changes take
        // effect.
        titleLL.titleBar.layoutParams.height = dpToPx(34)
        titleLL.backLL.visibility = View.VISIBLE
        titleLL.titleTv.text = getString(R.string.privacy_protection_agreement)
        titleLL.titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        titleLL.divider.visibility = View.GONE
        titleLL.requestLayout()

        val screenshotContent = findViewById<View>(R.id.top)
        val drawable = resources.getDrawable(R.drawable.round_top_half_14)
        drawable.setColorFilter(resources.getColor(R.color.white_bg1), PorterDuff.Mode.SRC_ATOP)
        screenshotContent.background = drawable


        //同意
        val agree = findViewById<View>(R.id.agree)
        val drawable2 = resources.getDrawable(R.drawable.round_max)
        drawable2.setColorFilter(resources.getColor(R.color.theme_bgc), PorterDuff.Mode.SRC_ATOP)
        agree.background = drawable2
        agree.throttleFirstClick {
            // Acceptance is stored only when the IS_USE_USER extra is true. In the default mode,
            // agreeing just closes the page.
            if (useUser()) {
                PrivacyProtectionCheckUtil.setCheckedPrivacyProtection()
            }
            finish()
            overridePendingTransition(0, R.anim.bottom_move_out)
            // The listener is cleared before it is called, so a second click cannot report twice,
            // and a callback that installs a new listener keeps it.
            val callBack = listener
            listener = null
            callBack?.onSuccess();
        }
        //不同意
        findViewById<View>(R.id.disagree).throttleFirstClick {
            finish()
            overridePendingTransition(0, R.anim.bottom_move_out)
            val callBack = listener
            listener = null
            callBack?.onFailed();
        }
        // loadUrl is deferred to onReady, so the URL, and any title change made while choosing it,
        // wait for the web view.
        WebViewReady.listenOnUiThread(this, object : WebViewReady.CallBack {
            override fun onReady() {
                loadUrl(getPrivacyProtectionUrl());
            }

        })
        titleLL.backLL.setOnClickListener {
            handlePhysicalBack();
        }
    }

    fun handlePhysicalBack() {
        // Assumes the engine's view is a SystemWebView; any other view type makes this cast throw.
        val systemWebView: SystemWebView = appView.engine.cordovaWebView.view as SystemWebView
        if (systemWebView.canGoBack()) {
            systemWebView.goBack()
        }
    }

    private fun useUser(): Boolean {
        return intent.getBooleanExtra(
            IS_USE_USER, false
        )
    }

    private fun getPrivacyProtectionUrl(): String {
        // A non-empty custom privacy URL overrides every other source, including the
        // user-agreement mode.
        if (!TextUtils.isEmpty(PrivacyProtectionCheckUtil.getCustomPrivacy(this))) {
            return PrivacyProtectionCheckUtil.getCustomPrivacy(this)
        }
        // User mode switches the title even when no PRIVACY_PROTECTION extra exists, in which case
        // the default privacy URL is still loaded.
        if (useUser()) {
            titleLL.titleTv.text = getString(R.string.user_service_agreement);
            if (intent.hasExtra(PRIVACY_PROTECTION)) {
                // The cast throws if the extra is present but null.
                return intent.getStringExtra(PRIVACY_PROTECTION) as String;
            }
        }
        return defaultPrivacyProtectionUrl();
    }

    private fun defaultPrivacyProtectionUrl(): String {
        val locale = Locale.getDefault()

        // The full "language-country" tag is used when the language is zh, when no server info
        // exists, or when versionCompare("2.8.0") returns true. Otherwise "en" is used: for
        // example, de_DE with server info present and versionCompare false gives ?language=en.
        return getString(R.string.privacy_protection_url) + "?" + "language=" +
                if ("zh" == locale.language || (ServerInfoManager.getServerInfo() == null || ServerInfoManager.versionCompare(
                        "2.8.0"
                    ))
                )
                    locale.language + "-" + locale.country
                else
                    "en";
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start: the window becomes translucent, the status bar is tinted
        // semi-transparent black, and swipe-to-close is turned off.
        WindowIsTranslucentSetUtil.convertActivityToTranslucent(
            this,
            WindowIsTranslucentSetUtil.PageTranslucentListener { }
        )
        CMPStatusBarUtiles.psetStatusBarBackgroundColor(
            this,
            Color.parseColor("#88000000")
        )
        setSwipeAble(false)
    }

    override fun getScreenShotPageTitle(): String {
        return titleLL.titleTv.text.toString()
    }

    /**
     * Places the Cordova view, sized to fill its parent, into the R.id.webview container.
     */
    override fun createViews() {
        appView.view.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        findViewById<FrameLayout>(R.id.webview).addView(appView.view)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Steps back in web history first, then still defers to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handlePhysicalBack()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Every message re-evaluates canGoBack, so the back button shown in onCreate is hidden while
     * there is no history. With no appView, null is returned and super is skipped.
     */
    override fun onMessage(id: String?, data: Any?): Any? {
        var retValue: Any? = null
        if (appView != null) {
            val systemWebView: SystemWebView = appView.engine.cordovaWebView.view as SystemWebView
            titleLL.backLL.visibility =
                if (systemWebView.canGoBack()) View.VISIBLE else View.GONE
            retValue = super.onMessage(id, data)
        }
        return retValue
    }

    /**
     * Load errors are left unhandled here.
     */
    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
    }

    /**
     * Session-invalid alerts are suppressed on this page.
     */
    override fun showSessionInvalidAlert(dialogEntity: CMPDialogEntity?) {
    }

    /**
     * Empty, so back presses reaching this method never close the page; only agree or disagree
     * finish it.
     */
    override fun onBackPressed() {

    }

}

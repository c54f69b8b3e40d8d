/*
 * Runs background downloads of app zip packages for the current server, reports their progress,
 * and later installs the cached zips into module folders. check() builds a per-server group key
 * and fetches the update list through check_Zips_M3_Update(). toNext() stores the server's
 * returned settings, and downLoadOthers() reuses cached zips or queues downloads. Each finished
 * download is checked by unzipping it. Progress, failure and finish events go through mainHandler
 * to the UpdateListeners held in the Status for the active key. All state lives in this singleton
 * and is keyed by DOWNLOAD_KEY, so calls read whichever key check() set last.
 */
package com.rentedex.cmp.manager.updateapp

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.rentedex.cmp.R
import com.rentedex.cmp.common.base.BaseApplication
import com.rentedex.cmp.common.extentions.doOnDestroyed
import com.rentedex.cmp.common.extentions.getAppCtx
import com.rentedex.cmp.common.extentions.getTopActivity
import com.rentedex.cmp.common.extentions.intervalUntilSuccess
import com.rentedex.cmp.common.extentions.intervalUntilSuccessOnMain
import com.rentedex.cmp.common.extentions.io_main
import com.rentedex.cmp.common.extentions.logD
import com.rentedex.cmp.common.extentions.logE
import com.rentedex.cmp.common.extentions.toJson
import com.rentedex.cmp.common.extentions.toObj
import com.rentedex.cmp.common.utils.DeviceUtils
import com.rentedex.cmp.common.utils.FileUtils
import com.rentedex.cmp.common.utils.LogUtils
import com.rentedex.cmp.common.utils.StringUtils
import com.rentedex.cmp.common.utils.TimeUtil
import com.rentedex.cmp.common.utils.ZipUtils
import com.rentedex.cmp.common.utils.network.NetworkUtils
import com.rentedex.cmp.downloadManagement.DownLoadManager
import com.rentedex.cmp.lib_http.cookie.CookieManager
import com.rentedex.cmp.lib_http.utile.HeaderUtile
import com.rentedex.cmp.lib_http.utile.M3UrlUtile
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil
import com.rentedex.cmp.lib_swipeclose.LimitedSlidingPaneLayout
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo
import com.rentedex.cmp.m3_base.db.`object`.AppInfo
import com.rentedex.cmp.m3_base.manager.MAppManager
import com.rentedex.cmp.m3_base.receiver.M3AppOnlineStatusObserver
import com.rentedex.cmp.m3_base.utils.CMPSharedPreferenceUtil
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl
import com.rentedex.cmp.m3_base.utils.FilePathUtils
import com.rentedex.cmp.m3_base.utils.LocalDataUtile
import com.rentedex.cmp.m3_base.utils.M3StaticValue
import com.rentedex.cmp.m3_base.utils.ManagerAppUtile
import com.rentedex.cmp.m3_base.utils.ManifestUtile
import com.rentedex.cmp.plugins.file.ui.Md5Utility
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * All members are shared process-wide, so every caller sees one download run at a time, keyed by
 * DOWNLOAD_KEY.
 */
object CMPBackgroundCheckUpdate {
    /**
     * Per-file budget for unzip-validation failures. startDownload lowers it by one on each
     * failure, and reTryFailed(status, true) restores it.
     */
    private const val AUTO_RETRY_TIME: Int = 3
    /**
     * Message codes for mainHandler: progress to listeners, failure to listeners, and end of run.
     */
    private const val MSG_WHAT_PROGRESS: Int = 0
    private const val MSG_WHAT_FAILED: Int = 1
    private const val MSG_WHAT_FINISH: Int = 2

    // 省流量弹框
    private var dialog4g: Dialog? = null

    /** 当前下载的服务器索引  */
    private var DOWNLOAD_KEY: String = ""


    /**
     * Status flag read by the listener-reporting methods. It is set to -1 when the update-list
     * request fails, moved from -1 to 1 when check() starts again, and reset to 0 by toNext and
     * clearUpdateTag.
     */
    var copyStatus = AtomicInteger(0)
        get() {
            return field
        }
        set(value) {
            field = value
        }

    /**
     * 是否启动后台下载了
     */
    private var isStartDownloaded: Boolean = false

    /**
     * 是否正在更新中
     */
    @JvmStatic
    fun isUpdating(): Boolean = statusMap[DOWNLOAD_KEY] != null

    /**
     * Counter that only appears in the log line after a successful unzip check.
     */
    var index = 0
    /**
     * Callers waiting for the outcome of check(). Each is told once, through isDownloadError or
     * isDownloadFinish, and the list is then cleared.
     */
    private val downloadListeners: CopyOnWriteArrayList<DownloadListener> = CopyOnWriteArrayList()

    /**
     * One Status per group key. An entry exists only while a run for that key is active or
     * unfinished.
     */
    private var statusMap: ConcurrentHashMap<String, Status> = ConcurrentHashMap()
    /**
     * Error text per app, keyed by the extension's appId. refreshErrorMsg joins the values into
     * CMPBackgroundUtil.errorMsg.
     */
    val errorMap: HashMap<String, String> = HashMap()
    /**
     * Subscription of the one-second progress poller started in addCMPUpdateListener. It is kept
     * so that a second poller is not started while one is running.
     */
    var progressDisposable: Disposable? = null
    /**
     * Keeps the DownLoadManager map listener from being registered more than once per process.
     */
    private var mapListenerAdded = false

    /**
     * Handler.dispatchMessage runs this callback at once on the caller's thread, so each dispatch
     * below acts synchronously. Messages for a key with no Status are dropped.
     */
    private val mainHandler: Handler = Handler(Handler.Callback { msg ->
        statusMap[DOWNLOAD_KEY]?.let {
            when (msg.what) {
                MSG_WHAT_PROGRESS -> {
                    LogUUUU.showT("\u56de\u8c03\u63a5\u53e3===========  " + it.updateListeners.size)
                    if (it.updateStatusError.get()) return@Callback true
                    if (it.updateListeners.size == 0) return@Callback true
                    // A "100" result only comes from an empty updateTotal (see calcProgress), so
                    // that case ends the run instead of reporting progress.
                    val progress = calcProgress(it)
                    if ("100" != progress) {
                        it.updateListeners.forEach { c ->
                            c.onChange(
                                it.updateSucceeded.size,
                                it.updateTotal.size,
                                progress
                            )
                        }
                    } else {
                        onFinish()
                    }
                }
                // Listeners get the joined errorMsg text, not the message's bundle.
                MSG_WHAT_FAILED -> {
                    it.updateListeners.forEach { c ->
                        c.onError(CMPBackgroundUtil.errorMsg)
                    }
                }
                MSG_WHAT_FINISH -> {
                    // Ends the run only when DownLoadManager has nothing left running for the
                    // group. Otherwise the Status and key stay so that the remaining downloads can
                    // still report.
                    if (!DownLoadManager.isDownloading(DOWNLOAD_KEY)) {
                        statusMap.remove(DOWNLOAD_KEY)
                        DOWNLOAD_KEY = ""
                        LogUUUU.showT("\u4e0b\u8f7d\u6b63\u5e38\u7ed3\u675f   ===   1")
                        // The captured Status has already been removed from the map, but its
                        // listeners still get onFinish here. The block returns true.
                        intervalUntilSuccessOnMain(300, true) { _ ->
                            it.updateListeners.forEach { c -> c.onFinish() }
                            // If check() has set a new key by the time the block runs, a new run
                            // is in progress and the shared flags are left alone.
                            if (DOWNLOAD_KEY == "") {
                                logD(null, "cancel delay task. clearUpdateTag")
                                clearUpdateTag()
                            } else {
                                logD(null, "not clearTag")
                            }
                            true
                        }
                    } else {
                        logD(null, "not remove key")
                    }
                }
            }
        }
        true
    })


    /**
     * Starts or resumes a background update check. A first-ever check reports finished at once,
     * and a missing server info returns silently. If a run for another server is active, it is
     * cancelled and its listeners finished. If a run for the same server is active, retry() is
     * tried and the method returns when the group is still downloading. Otherwise the Status is
     * reset, the listener is queued and the update list is requested. Only exceptions thrown while
     * setting up the request reach the catch; request errors arrive later in onError.
     */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun check(
        downloadListener: DownloadListener? = null,
        timeout: Long = 30000.toLong(),
        isAutoLogin: Boolean = false
    ) {
        isStartDownloaded = false

        // A failed previous request (-1) is moved to 1, which the reporting methods show as
        // progress "0".
        if (copyStatus.get() == -1) {
            copyStatus.set(1)
        }

        if (CMPCheckUpdate.isFirstCheck()) {
            downloadListener?.isDownloadFinish(true)
            clearUpdateTag()
            return;
        }

        val serverInfo = ServerInfoManager.getServerInfo() ?: return
        if (isDownloading()) {
            val thisKey = serverInfo.getBaseUrl() + serverInfo.getServerID() + "_background"
            if (DOWNLOAD_KEY != thisKey) {
                DownLoadManager.cancelAll(DOWNLOAD_KEY)
                statusMap[DOWNLOAD_KEY]?.updateListeners?.forEach { c -> c.onFinish() }
                statusMap.remove(DOWNLOAD_KEY)
                LogUUUU.showT("\u4e0b\u8f7d\u5f02\u5e38  \u5207\u6362\u4e86\u670d\u52a1\u5668 ===   2")
                clearUpdateTag()
            } else {
                // Same server: resume failed parts first, and return only if files are really
                // still moving for this key.
                retry()
                if (DownLoadManager.isDownloading(thisKey)) {
                    isStartDownloaded = true
                    downloadListener?.isDownloadFinish(false)
                    logD(null, "retryed")
                    return;
                }
            }
        }

        DOWNLOAD_KEY = serverInfo.getBaseUrl() + serverInfo.getServerID() + "_background"
        // An existing Status is reset in place, and this also drops its UpdateListeners. A new one
        // is created only if none exists.
        statusMap[DOWNLOAD_KEY]?.clear() ?: run {
            statusMap[DOWNLOAD_KEY] = Status()
        }
        downloadListener?.let { downloadListeners.add(it) }
        // At most three downloads run at once within this group.
        DownLoadManager.setMaxDownloadingSize(DOWNLOAD_KEY, 3)
        try {
            check_Zips_M3_Update(statusMap[DOWNLOAD_KEY]!!, timeout, isAutoLogin)
        } catch (e: Exception) {
            downloadListener?.isDownloadError(-1,
                "\u8bf7\u6c42\u5e94\u7528\u5305\u66f4\u65b0\u6570\u636e\u9519\u8bef")
            logE { "check update request failed" }
            clearUpdateTag()
            return
        }
    }

    // region 重试

    @JvmStatic
    @Synchronized
    fun retry(call: UpdateListener? = null) {
        // Resumes a run. With no Status the caller is told the state from copyStatus: -1 gives
        // "-50", 1 gives "0", anything else finishes. An empty updateTotal finishes at once.
        // Otherwise failed downloads in the group are restarted and zips that failed unzip are
        // downloaded again, with the cellular prompt used only when the 4G check fails and the
        // device is not on wifi.
        statusMap[DOWNLOAD_KEY]?.let {
            if (it.updateTotal.size <= 0) {
                call?.onFinish()
                return
            }
            DownLoadManager.setAllow4g(DOWNLOAD_KEY, true)

            // With no network at all the run is marked as failed. With a mobile network the user
            // is asked first.
            if (!DownLoadManager.isAllow4g(DOWNLOAD_KEY) && "wifi" != NetworkUtils.getNetworkState(
                    BaseApplication.instance)) {
                if ("none" == NetworkUtils.getNetworkState(BaseApplication.instance)) {
                    handleError(it, Exception())
                } else {
                    mainHandler.dispatchMessage(mainHandler.obtainMessage(MSG_WHAT_PROGRESS))
                    getTopActivity()?.let { activity ->
                        activity.runOnUiThread {
                            var isClickRightButton = false
                            // Only one prompt is kept. A prompt still showing on a live activity
                            // is closed before a new one is built.
                            if (dialog4g?.isShowing == true && dialog4g?.ownerActivity != null && !dialog4g?.ownerActivity?.isDestroyed!!) {
                                dialog4g?.dismiss()
                            }
                            // While the prompt is open, handleError marks errors but does not send
                            // them to listeners.
                            it.doNotOnError = true
                            dialog4g = MaterialDialog.Builder(activity).canceledOnTouchOutside(false)
                                .content(activity.getString(R.string.check_update_wifi_not_connect_hint))
                                .positiveText(R.string.perform)
                                .onPositive { dialog, which ->
                                    isClickRightButton = true
                                    // Accepting allows cellular, resets the high-water progress so
                                    // the bar can restart low, clears the error flag, and restarts
                                    // both failed transfers and failed unzips with full retry
                                    // budgets.
                                    DownLoadManager.setAllow4g(DOWNLOAD_KEY, true)
                                    it.lastProgress = 0.0
                                    it.updateStatusError.set(false)
                                    DownLoadManager.retryAll(DOWNLOAD_KEY)
                                    reTryFailed(it, true)
                                }
                                .negativeText(R.string.cancel)
                                .onNegative { dialog, which ->
                                    dialog.cancel()
                                }
                                .cancelListener { dialog ->
                                    DownLoadManager.setAllow4g(DOWNLOAD_KEY, false)
                                    // Cancelling turns the error reports back on, and reports a
                                    // failure only when the positive button was not the reason the
                                    // dialog ended.
                                    it.doNotOnError = false
                                    if (!isClickRightButton) {
                                        handleError(it, Exception())
                                    }
                                }
                                .build()
                            // Closes the prompt when its activity is destroyed, so the dialog does
                            // not outlive its window.
                            activity.doOnDestroyed {
                                dialog4g?.dismiss()
                            }
                            dialog4g?.ownerActivity = activity
                            dialog4g?.show()
                        }
                    }
                }
            } else {
                // Network allowed: the caller gets the current progress first, and then the
                // retries start.
                call?.onChange(it.updateSucceeded.size, it.updateTotal.size, calcProgress(it))
                it.updateStatusError.set(false)
                DownLoadManager.retryAll(DOWNLOAD_KEY)
                reTryFailed(it, true)
            }
        } ?: run {
            LogUUUU.showT("\u6ca1\u6709\u4e0b\u8f7d\uff0c\u53ef\u80fd\u5df2\u7ecf\u4e0b\u8f7d\u5b8c\u6bd5\u4e86")
            if (copyStatus.get() == -1) {
                call?.onChange(1, 1, "-50")
            } else if (copyStatus.get() == 1) {
                call?.onChange(1, 1, "0")
            } else {
                call?.onFinish()
            }
        }
    }

    /**
     * Network watcher active during downloads. It is registered in downLoadOthers and removed in
     * onFinish. Losing the network reports a failure, and any other network state with downloads
     * pending calls retry().
     */
    private val onM3AppOnlineStatusChangeListener: M3AppOnlineStatusObserver.OnM3AppOnlineStatusChangeListener =
        M3AppOnlineStatusObserver.OnM3AppOnlineStatusChangeListener { t ->
            if (isDownloading() && "none" == t?.networkType) {
                mainHandler.dispatchMessage(mainHandler.obtainMessage(MSG_WHAT_FAILED))
            } else if (isDownloading() && "none" != t?.networkType) {
                retry()
            }
        }

    // endregion

    // region 获取更新列表
    fun check_Zips_M3_Update(status: Status, timeout: Long, isAutoLogin: Boolean) {
        // Posts the installed app list as JSON to the server's getAppList endpoint and hands the
        // raw body to toNext. On failure it clears the shared flags, sets copyStatus to -1 and
        // marks the Status as errored.
        val serverInfo = ServerInfoManager.getServerInfo()!!
        val serverurl = serverInfo.getServerurl()
        // Servers older than NO_PROXY_SERVICE_VERSION need the "/mobile_portal" segment, which is
        // added only if the server URL does not already contain it. Newer servers get no extra
        // segment.
        val baseUrl = serverurl + (if (serverInfo.getServerVersion().compareTo(FeatureSupportControl.NO_PROXY_SERVICE_VERSION) < 0) {
            if (serverurl.contains("/mobile_portal")) "" else "/mobile_portal"
        } else {
            ""
        }) + serverInfo.getContextPath() + "/rest/m3/appManager/getAppList/" + M3StaticValue.CHECK_UPDATE_VERSION + "/android"
        // The request body lists the current server's apps so the server can reply with only the
        // packages that differ.
        val infoList = MAppManager.getCurrentServierAllCheckUpdateAppInfoBean()
        val observable = Observable.create<String> { emitter ->
            try {
                val head = HeaderUtile.getDefHander()
                val response = OkHttpRequestUtil.postSyncResponse(true,
                    baseUrl,
                    infoList.toJson(),
                    timeout,
                    "application/json",
                    head,
                    false)

                // On auto-login with a stored token, the session id from Set-Cookie replaces the
                // stored one when it differs, and the response headers are cached for later
                // requests.
                if (isAutoLogin && CookieManager.getSession() != null && !StringUtils.isEmpty(CookieManager.getSession().token)) {
                    val sessionId = response.header("Set-Cookie")

                    if (sessionId != null) {
                        // Takes the text between the first '=' and the first ';'. For
                        // "JSESSIONID=abc; Path=/" this gives "abc". A header with no ';' makes
                        // substring throw, and the catch turns that into onError.
                        val getSessionId =
                            sessionId.substring(sessionId.indexOf("=", 0, false) + 1,
                                sessionId.indexOf(";", 0, false))
                        val session = CookieManager.getSession()
                        if (session != null && session.jsessionId != getSessionId) {
                            session.jsessionId = getSessionId
                            CookieManager.setSession(session)
                        }
                        HeaderUtile.setCacheMapHander(response.headers().toMultimap())
                    }
                }
                // A missing body becomes an empty string, which toNext then fails to parse and
                // reports as a data error.
                val string = response.body()?.string() ?: ""

                emitter.onNext(string)
                emitter.onComplete()
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }
        // The request runs through io_main, and the results arrive in the observer below.
        io_main<String>(observable).subscribe(object : Observer<String> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(result: String) {
                toNext(status, serverInfo, result)
            }

            // Request failure: -1 makes listeners and checkProcess report "-1" until check() runs
            // again.
            override fun onError(e: Throwable) {
                logE(e) { "updateApp onFail" }
                clearUpdateTag()
                copyStatus.set(-1)
                handleError(status, Exception(e))
            }

            override fun onComplete() {
            }
        })
    }

    // endregion

    // region 更新列表自动下载 调用toNext后 会调用downloadAppZip
    fun toNext(status: Status, serverInfo: ServerInfo, result: String) {
        // Handles the update-list reply. An unparsable reply or one without data sends code 13 to
        // pending callers and stops. Otherwise the server settings are saved, the package list is
        // stored, and the listed packages go on to download. A settings error is logged and the
        // flags cleared, but the packages are still processed.
        copyStatus.set(0)
        val r: CMPCheckUpdate.Result = result.toObj(CMPCheckUpdate.Result::class.java) ?: run {
            downloadListeners.forEach { c ->
                c.isDownloadError(13, "\u6570\u636e\u9519\u8bef\u3002")
            }
            downloadListeners.clear()
            clearUpdateTag()
            return
        }
        val res = r.data ?: run {
            downloadListeners.forEach { c ->
                c.isDownloadError(13, "\u6570\u636e\u9519\u8bef\u3002")
            }
            downloadListeners.clear()
            clearUpdateTag()
            return
        }
        try {
            // The version, server URL, version key and WebView flag are written both to the fields
            // and to the serverResult JSON, so both copies stay the same after saving.
            res.updateServer?.let { serverInfo.updateServer = it }
            val serverVersion = res.serverVersion
            if (!TextUtils.isEmpty(serverVersion)) {
                serverInfo.serverVersion = serverVersion
                val serverResult = JSONObject(serverInfo.serverResult)
                serverResult.put("serverVersion", serverVersion)

                //重置baseurl
                val baseurl = ServerInfoManager.getServerUrl(serverInfo.scheme,
                    serverInfo.host,
                    serverInfo.port,
                    serverVersion)
                serverResult.put("serverurl", baseurl)
                serverResult.put("version", serverVersion)
                serverResult.put("forceSystemWebview", res.forceSystemWebview)

                serverInfo.serverResult = "" + serverResult
                serverInfo.serverVersion = serverVersion
                serverInfo.forceSystemWebview = res.forceSystemWebview
                serverInfo.serverurl = baseurl
            }
            res.deviceAllowRotation?.let {
                serverInfo.setAllowRotation(it)
            }
            // Privacy settings are reset on every successful reply.
            serverInfo.setPrivacyViewType("0")
            serverInfo.setPrivacyUri("")
            val objProductEdition = res.productEdition?.toJson() ?: ""
            CMPSharedPreferenceUtil.saveValue("v5ProductType",
                objProductEdition, true, false)

            // If the server was removed while the request was running, nothing is saved. This
            // return leaves toNext, so no packages are downloaded either.
            if (ServerInfoManager.getServerInfo() == null) {
                LogUtils.e("CheckUpdate", "\u670d\u52a1\u5668\u5df2\u88ab\u5220\u9664")
                return
            }
            ServerInfoManager.setServerInfo(serverInfo)
        } catch (e: Exception) {
            LogUtils.e(e.toString())
            clearUpdateTag()
        }

        // The swipe-to-close gesture is on only when the server sends 1 and the device is not a
        // tablet.
        LimitedSlidingPaneLayout.setLocalTouchAble(
            (res.interactivePopGesture == 1) && !DeviceUtils.isPad(getAppCtx()))

        LocalDataUtile.saveDataForKey("app_should_request_update_shell",
            "true", true, false)

        val list = res.list
        if (list == null || list.isEmpty()) {
            // An empty or missing list is stored as the literal string "null". Otherwise the list
            // is stored as JSON.
            LocalDataUtile.saveDataForKey("must_update_app", "null", true, false)
        } else {
            LocalDataUtile.saveDataForKey("must_update_app",
                list.toJson(),
                true, false)
        }

        downloadAppZip(status, res.list)
    }

    // endregion

    // region 下载整包
    private fun downloadAppZip(
        status: Status?,
        downloadAppInfos: ArrayList<CMPCheckUpdate.DownloadAppInfo>?,
    ) {
        // Resets the Status before the list is processed. This also removes any UpdateListeners
        // added earlier, so listeners have to be added after downloads start.
        if (status == null) return
        status.clear()
        val serverInfo = ServerInfoManager.getServerInfo()
        downLoadOthers(status, serverInfo, downloadAppInfos)
    }

    /**
     * Turns a Status into a whole-percent string and mirrors it into MAppManager.updateProcess.
     * Example with noNeedDownload 0, 4 files, 1 done and the current file at 50: 1*100/4 is 25 in
     * integer math, plus 50.0 gives 75. lastProgress only rises, so a lower later value still
     * shows 75, and any value of 99 or more shows "99". An empty updateTotal returns "100".
     */
    fun calcProgress(status: Status): String {
        var progress = "0"
        // While fewer files have finished than noNeedDownload, and in the fallback branch, the
        // last high-water value is shown unchanged.
        if (status.updateTotal.size > 0) {
            if (status.updateTotal.size > status.noNeedDownload
                && status.updateSucceeded.size < status.noNeedDownload) {
                progress = String.format("%.0f", status.lastProgress)
            } else if (status.updateTotal.size > status.noNeedDownload
                && status.updateSucceeded.size >= status.noNeedDownload) {
                val proc = (status.updateSucceeded.size - status.noNeedDownload) * 100 /
                        (status.updateTotal.size - status.noNeedDownload) +
                        status.downloadingProgress
                if (proc > status.lastProgress) {
                    status.lastProgress = proc
                }
                // With all files done, 3 of 3 gives 100 plus the file percentage, which is capped
                // to "99". Only the finish path reports completion.
                progress = if (status.lastProgress >= 99) "99" else
                    String.format("%.0f", status.lastProgress)
            } else {
                progress = String.format("%.0f", status.lastProgress)
            }
        } else {
            MAppManager.updateProcess = "100%"
            return "100"
        }
        MAppManager.updateProcess = progress + "%"
        return progress
    }

    private fun downLoadOthers(
        status: Status,
        serverInfo: ServerInfo,
        downloadAppInfos: ArrayList<CMPCheckUpdate.DownloadAppInfo>?,
    ) {
        // Reconciles the cache with the package list and starts the missing downloads. An empty
        // list finishes the run and tells pending callers true, meaning no download run began.
        if (downloadAppInfos == null || downloadAppInfos.isEmpty()) {
            statusMap[DOWNLOAD_KEY]?.updateListeners?.forEach { c -> c.onFinish() }
            statusMap.remove(DOWNLOAD_KEY)
            LogUUUU.showT("\u4e0b\u8f7d\u5f02\u5e38 \u4e0d\u5b58\u5728\u9700\u8981\u66f4\u65b0\u7684\u5e94\u7528\u5305  ===   4")
            downloadListeners.forEach { c -> c.isDownloadFinish(true); }
            downloadListeners.clear()
            clearUpdateTag()
            return
        }
        val serverID = serverInfo.getServerID()

        val localCacheFileList = getCacheFileList(serverID)
        LogUUUU.showT("\u9700\u8981\u66f4\u65b0\u5305\u7684\u5927\u5c0f\uff1a " + downloadAppInfos.size)
        // Removes cached zips whose name is not "<md5>.zip" for some listed package, so stale
        // versions do not get installed later.
        localCacheFileList?.forEach { file ->
            var needExists = false
            downloadAppInfos.forEach { info ->
                if (file.name == info.md5 + ".zip") {
                    needExists = true
                }
            }
            if (!needExists) {
                file.delete()
            }
        }

        val serverId2 = serverInfo.getServerID()

        val currentFileLists2 = getCacheFileList(serverId2)
        var needDownload = false
        val reuseMD5s: MutableList<String> = ArrayList()
        val cacheDir = getCacheFile(serverId2)
        downloadAppInfos.forEach { info ->
            if (!isInsideDir(cacheDir, File(cacheDir, info.md5 + ".zip"))) {
                LogUtils.e("CheckUpdate", "invalid package md5: " + info.md5)
                return@forEach
            }
            // getActionInfo may delete a cached zip whose real MD5 does not match. The
            // file.exists() test below then sees that deletion even though the list was read
            // earlier.
            val download = getActionInfo(serverInfo, info)
            reuseMD5s.add(download.getExtData().appId)
            // Keys are the download URLs, which include appId and md5, so repeated entries count
            // once in the total.
            status.updateTotal[download.getExtData().fileId] = true

            var reUsed = false
            currentFileLists2?.forEach { file ->
                if (file.name == info.md5 + ".zip" && file.exists()) {
                    LogUUUU.showT("\u540e\u53f0\u66f4\u65b0\u7b56\u7565\uff1a \u4e0a\u4e00\u6b21\u4e0b\u8f7d\u7684\u6587\u4ef6=== "
                            + file.name + "  ---  " + download.filename + " ---  " + info.appId)
                    status.updateSucceeded[download.getExtData().fileId] = true
                    reUsed = true
                }
            }
            if (!reUsed) {
                LogUUUU.showT("\u540e\u53f0\u66f4\u65b0\u7b56\u7565\uff1a \u540e\u53f0\u5f00\u59cb\u4e0b\u8f7d\u5e94\u7528\u5305\u3002")
                // Not cached: queue the download and mark the stored update flag "false" until the
                // run finishes.
                startDownload(status, download, info.md5)
                setUpdateTag("false") // 只要有一个文件需要下载就置为 false，全部完成后 onFinish 会再置为 true
                needDownload = true
            }
        }

        // MAppManager receives the appId of every accepted package, whether it was reused or
        // downloaded.
        MAppManager.setDownloadApp(true, reuseMD5s) {
        }
        if (needDownload) {
            // The map listener is registered once per process. Later runs find it through
            // DOWNLOAD_KEY in statusMap.
            if (!mapListenerAdded) {
            mapListenerAdded = true
            DownLoadManager.addMapListener(object : DownLoadManager.OnMapProgressListener {
                override fun onProgressChange(
                    appId: String,
                    downloadPercent: Double,
                ) {
                    // The byte fraction of the current file, 0 to 1, is stored as 0 to 100 for
                    // calcProgress.
                    statusMap[DOWNLOAD_KEY]?.downloadingProgress = 100 * downloadPercent
                    mainHandler.dispatchMessage(mainHandler.obtainMessage(MSG_WHAT_PROGRESS))
                }
            })
            }
            M3AppOnlineStatusObserver.addOnM3AppOnlineStatusChangeListener((onM3AppOnlineStatusChangeListener))
        } else {
            // Every package was already cached, so the run finishes without downloading anything.
            onFinish()
        }
        isStartDownloaded = true
        // False tells callers that a download run started, even when it finished at once from the
        // cache.
        downloadListeners.forEach { c -> c.isDownloadFinish(false); }
        downloadListeners.clear()
    }

    private fun getActionInfo(
        serverInfo: ServerInfo,
        downloadAppInfo: CMPCheckUpdate.DownloadAppInfo,
    ): DownLoadManager.ActionInfo {
        // Builds the DownLoadManager job for one package, saved as "<md5>.zip" in this server's
        // cache folder. A cached file whose MD5 does not match is deleted first, so the job
        // downloads it again and downLoadOthers does not reuse it.
        val orginUrl = (serverInfo.getServerurl()
                + M3UrlUtile.getVersionedUrlPath("/api/mobile/app/download/")
                + downloadAppInfo.appId + "?checkCode=" + downloadAppInfo.md5)
        val filename = downloadAppInfo.md5 + ".zip"

        val cacheFile = getCacheFile(serverInfo.getServerID())
        val downloadPath = File(cacheFile, filename)


        val downloadInfo = DownLoadManager.ActionInfo()

        if (downloadPath.exists()) {
            val md5 = Md5Utility.getFileMD5(downloadPath)
            if (md5 == downloadAppInfo.md5) {
                LogUUUU.showT("文件MD5值对比： true")
            } else {
                downloadPath.delete()
                LogUUUU.showT("文件MD5值对比： false   " + md5 + " --  " + downloadAppInfo.md5)
            }
        }


        downloadInfo.setFileDownload(downloadPath)
        downloadInfo.setPath(orginUrl)
        downloadInfo.setFilename(filename)
        downloadInfo.setGroupKey(DOWNLOAD_KEY)
        val actionExtBean = DownLoadManager.ActionInfo.ActionExtBean()
        // fileId and origin are both the download URL, which is the key used in updateTotal and
        // updateSucceeded.
        actionExtBean.setFileId(orginUrl)
        actionExtBean.setOrigin(orginUrl)
        actionExtBean.setAppId(downloadAppInfo.appId)
        actionExtBean.lastModified = System.currentTimeMillis().toString()
        downloadInfo.setExtData(actionExtBean)
        downloadInfo.setAutoRetryTime(AUTO_RETRY_TIME)

        downloadInfo.setSaveInfoToDb(false)
        // Packages of downloadType 1 also get a reload URL on the server's downloadUrl endpoint.
        if (downloadAppInfo.downloadType == 1) {
            downloadInfo.setReloadUrl(serverInfo.getServerurlForRentedex()
                    + "/rest/m3/appManager/downloadUrl/" + downloadAppInfo.appId + "?md5=" + downloadAppInfo.md5)

        }
        CMPZipCopyUtil.initMap(downloadAppInfo.md5, downloadAppInfo.appId)
        return downloadInfo
    }

    /**
     * True only if the listener is registered on the active run's Status. Matching uses ==.
     */
    @JvmStatic
    fun hasUpdateListener(updateListener: UpdateListener): Boolean {
        if (statusMap[DOWNLOAD_KEY] == null) {
            return false
        }
        statusMap[DOWNLOAD_KEY]?.updateListeners?.forEach { t ->
            if (t == updateListener) {
                return true
            }
        }
        return false
    }

    /**
     * Attaches a UI listener to the active run and sends it the current progress at once. Before a
     * run has started the call is ignored. Without a Status the listener gets a state derived from
     * copyStatus. An errored run is retried when isActive is true, or else reported as a failure.
     * A running download starts a one-second progress poll. A fully cached run is finished and
     * removed.
     */
    @JvmStatic
    @Synchronized
    fun addCMPUpdateListener(updateListener: UpdateListener, isActive: Boolean = true) {
        LogUUUU.showT("\u6dfb\u52a0\u56de\u8c03\u63a5\u53e3\uff0c \u5728\u54ea\u91cc\u6dfb\u52a0\uff1f " + isStartDownloaded)
        // isStartDownloaded is set by downLoadOthers or by a resumed check(), and cleared by
        // check() and clearUpdateTag.
        if (!isStartDownloaded) return
        statusMap[DOWNLOAD_KEY]?.let { status ->
            updateListener.onChange(status.updateSucceeded.size,
                status.updateTotal.size,
                calcProgress(status))
            status.updateListeners.add(updateListener)
            if (status.updateStatusError.get()) {
                LogUUUU.showT("\u6dfb\u52a0\u63a5\u53e3\u56de\u8c03=== \u6709\u9519\u8bef")
                if (isActive) {
                    retry()
                } else {
                    mainHandler.dispatchMessage(mainHandler.obtainMessage(MSG_WHAT_FAILED))
                }
            } else if (isDownloading()) {
                LogUUUU.showT("\u6dfb\u52a0\u63a5\u53e3\u56de\u8c03=== \u672a\u77e5")
                if (progressDisposable == null || progressDisposable?.isDisposed == true) {
                    // The filter returns false while the Status exists, dispatching progress
                    // unless the run has errored. It returns true once the Status is removed.
                    intervalUntilSuccess(1000, true, onSubscribe = { progressDisposable = it }, filter = {
                        statusMap[DOWNLOAD_KEY]?.let {
                            if (!status.updateStatusError.get()) {
                                mainHandler.dispatchMessage(mainHandler.obtainMessage(MSG_WHAT_PROGRESS))
                            }
                            false
                        } ?: run {
                            true
                        }
                    })
                }

            } else {
                LogUUUU.showT("\u6dfb\u52a0\u63a5\u53e3\u56de\u8c03=== \u8fd8\u6ca1\u6709\u5f00\u59cb\u4e0b\u8f7d")
                statusMap[DOWNLOAD_KEY]?.let {
                    // Every file is done but no finish message removed the Status, so finish it
                    // here.
                    if (status.updateSucceeded.size == status.updateTotal.size && status.updateTotal.size > 0) {
                        status.updateListeners.forEach { c -> c.onFinish() }
                        statusMap.remove(DOWNLOAD_KEY)
                        LogUUUU.showT("\u4e0b\u8f7d\u5f02\u5e38  \u6dfb\u52a0\u63a5\u53e3\u53d1\u73b0\u5df2\u7ecf\u4e0b\u8f7d\u5b8c\u6bd5   ===   5")
                    }
                }
            }
        } ?: run {
            // No run: -1 shows as "-1", 1 as "0", and otherwise the run counts as finished.
            if (copyStatus.get() == -1) {
                updateListener.onChange(1, 1, "-1")
            } else if (copyStatus.get() == 1) {
                updateListener.onChange(1, 1, "0")
            } else {
                updateListener.onFinish()
            }
        }


    }

    @JvmStatic
    fun removeCMPUpdateListener(updateListener: UpdateListener) {
        statusMap[DOWNLOAD_KEY]?.updateListeners?.remove(updateListener)
    }

    private fun startDownload(
        status: Status,
        downloadInfo: DownLoadManager.ActionInfo,
        md5: String,
    ) {
        // Starts one download and attaches checks to it. A finished file is checked by unzipping
        // it. On success it is counted and the errors are cleared. On failure the file is deleted,
        // the job is queued in updateFailed once per md5, and its budget is spent. Failed queues
        // are retried only when the group has no transfer left running, and handleError runs when
        // the budget is used up or the transfer itself fails.
        DownLoadManager.startDownload(downloadInfo,
            object : DownLoadManager.DownloadListener(false) {
                override fun onFinish(savePath: String) {
                    downloadInfo.setFileDownload(File(savePath))
                    try {
                        unZipAndSaveMainifest(downloadInfo.getFileDownload(), md5)  // 解压缩并校验应用包
                        // Counted as succeeded only after the unzip check, so a corrupt file is
                        // never counted as done.
                        status.updateSucceeded[downloadInfo.getExtData().fileId] = true
                        errorMap.remove(downloadInfo.getExtData().getAppId())
                        refreshErrorMsg()
                        // Retries wait until the group is idle, and reTryFailed also runs the
                        // finish check.
                        if (!DownLoadManager.isDownloading(downloadInfo.getGroupKey())) {
                            reTryFailed(status)
                        }
                    } catch (e: Exception) {
                        errorMap[downloadInfo.getExtData().getAppId()] =
                            downloadInfo.getExtData().getAppId() + ".zip\u5e94\u7528\u5305\u89e3\u6790\u5931\u8d25: \n" + e.message
                        refreshErrorMsg()
                        if (downloadInfo.getFileDownload().exists()) {
                            downloadInfo.getFileDownload().delete()
                        }
                        // Example: starting from 3, the third failure leaves 0, so the run reports
                        // an error instead of downloading again.
                        downloadInfo.setAutoRetryTime(downloadInfo.getAutoRetryTime() - 1)
                        if (status.updateFailed.find { u -> u.md5 == md5 } == null) {
                            status.updateFailed.add(CMPCheckUpdate.UnzipFailed(md5, downloadInfo))
                        }
                        if (downloadInfo.getAutoRetryTime() > 0) {
                            if (!DownLoadManager.isDownloading(downloadInfo.getGroupKey())) {
                                reTryFailed(status)
                            }
                        } else {
                            handleError(status, e)
                        }
                    }
                }

                override fun onError(e: org.json.JSONObject?) {
                    val appMd5 = downloadInfo.getExtData().appId
                    LogUUUU.showT("downloaderror  $e")
                    if (e != null) {
                        // Server code "508" gets a fixed message before it is recorded.
                        if ("508" == e.opt("code")) {
                            e.put("message", "\u6587\u4ef6\u4e0d\u5b58\u5728.")
                        }
                    }
                    errorMap[appMd5] = downloadInfo.getExtData().appId + ".zip\u5e94\u7528\u5305\u4e0b\u8f7d\u5931\u8d25\uff1a\n" + e?.opt("message")
                    refreshErrorMsg()
                    // A null error object gives the text "null" here.
                    handleError(status, Exception(e.toString()))
                }
            }, true)
    }

    /**
     * 是否出错了
     */
    fun handleError(status: Status, e: Exception) {
        // Marks the run as failed. Listeners are told only while no cellular prompt is holding
        // errors back. The flag stays set until a retry or reset clears it.
        status.updateStatusError.set(true)
        if (!status.doNotOnError) {
            val error = mainHandler.obtainMessage(MSG_WHAT_FAILED).also { m ->
                m.data = Bundle().also { b ->
                    b.putString("error", e.message)
                }
            }
            mainHandler.dispatchMessage(error)
        }
    }

    /**
     * Restarts every queued unzip failure: the zip is deleted, the file is uncounted, its budget
     * is optionally refilled, and it is downloaded again. It then finishes the run if every file
     * is done.
     */
    private fun reTryFailed(status: Status, reFreshRetryTime: Boolean = false) {
        if (status.updateFailed.isNotEmpty()) {
            // Index and element are equal here, so i - index is always 0. Each pass takes the head
            // of the list and then removes it.
            status.updateFailed.indices.forEachIndexed { index, i ->
                val fail = status.updateFailed[i - index]
                // 1.删除压缩包
                fail.actionInfo.getFileDownload().delete()
                // 2.移除成功
                status.updateSucceeded.remove(fail.actionInfo.getExtData().fileId)
                // 3.重新开始下载
                if (reFreshRetryTime)
                    fail.actionInfo.setAutoRetryTime(AUTO_RETRY_TIME)
                startDownload(status, fail.actionInfo, fail.md5)
                // 4.移除当前遍历失败数据
                status.updateFailed.removeAt(i - index)
            }
        }
        // With an empty updateTotal this is also true, so a run with nothing left finishes here.
        if (status.updateSucceeded.size == status.updateTotal.size) {
            logD(null, "onFinish")
            onFinish()
        }
    }

    /**
     * Ends a run: the stored update flag is set to "true", network watching stops, and the finish
     * message runs. The Status is removed only if the group has no transfer left.
     */
    fun onFinish() {

        setUpdateTag()

        M3AppOnlineStatusObserver.removeOnM3AppOnlineStatusChangeListener(
            onM3AppOnlineStatusChangeListener)
        mainHandler.dispatchMessage(mainHandler.obtainMessage(MSG_WHAT_FINISH))
    }

    /**
     * Example: 3 files with 3 done, or no files, gives false. Only a non-empty, unfinished run
     * counts.
     */
    fun isDownloading(): Boolean {
        val status = statusMap[DOWNLOAD_KEY] ?: return false
        return status.updateSucceeded.size != status.updateTotal.size && status.updateTotal.size > 0
    }

    /**
     * @param cacheDownloadFile 下载完毕的zip文件临时文件
     */
    @Synchronized
    fun unZipAndSaveMainifest(cacheDownloadFile: File, md5Value: String) {
        // Checks a downloaded zip by unpacking it into a temporary folder named after the md5 and
        // reading its manifest. The folder is always deleted afterwards, and the manifest is only
        // logged. Any failure deletes the zip and throws, which startDownload treats as a failed
        // unzip.
        LogUUUU.showT("\u4e0d\u4e00\u6837\u7684MD5   " + md5Value + " -- " + Md5Utility.getFileMD5(cacheDownloadFile))
        val CurrentServerIDStr = ServerInfoManager.getServerInfo()?.getServerID()
        CurrentServerIDStr ?: LogUtils.e("这里是异常情况，未找到服务器ID，以默认的服务器ID存入的")
        //创建一个临时目录，用来存放解压文件
        val zipFileAn = getCacheFile("temporaryUnzip")
        val zipPath = File(zipFileAn, md5Value)
        // Rejects md5 values that would place the temporary folder outside "zip temporaryUnzip
        // cache".
        if (!isInsideDir(zipFileAn, zipPath)) {
            cacheDownloadFile.delete()
            throw Exception("invalid package md5: $md5Value")
        }
        // Removes what an earlier check left behind, so the unpacked files come from this zip
        // only.
        if (zipPath.exists() && zipPath.isDirectory) {
            FileUtils.deleteFile(zipPath.absolutePath)
        }
        if (!zipPath.exists()) {
            zipPath.mkdir()
        }
        try {
            ZipUtils.newUnZipFiles(cacheDownloadFile.absolutePath, zipPath.absolutePath, null)
        } catch (e: Exception) {
            LogUtils.e("\u89e3\u538b\u5e94\u7528\u5305\u5931\u8d25")
            cacheDownloadFile.delete()
            e.printStackTrace()
            throw Exception("\u89e3\u538b\u5e94\u7528\u5305\u5931\u8d25:" + e.message)
        }
        //读取json文件内容
        val manifestData = try {
            // The finally block removes the temporary folder after success and after failure.
            ManifestUtile.getManifest(zipPath.absolutePath).also {
                LogUUUU.showT("\u4e34\u65f6\u89e3\u538b\u51fa\u6765\u7684\u8def\u5f84\uff1a " + zipPath.absolutePath + " ")
            }
        } catch (e: Exception) {
            LogUtils.e("\u8bfb\u53d6\u5e94\u7528\u5305\u914d\u7f6e\u4fe1\u606f\u51fa\u9519" + e)
            cacheDownloadFile.delete()
            e.printStackTrace()
            throw Exception("\u8bfb\u53d6\u5e94\u7528\u5305\u914d\u7f6e\u4fe1\u606f\u51fa\u9519")
        } finally {
            //清除临时目录
            FileUtils.deleteFile(zipPath.absolutePath)
        }


        // A null manifest is not treated as an error here. The zip is still counted as succeeded.
        if (null != manifestData) {
            val domain = manifestData.optString("team") //获取domain
            val name = manifestData.optString("bundleName") // 获取appName
            val version = manifestData.optString("version") //获取version

            val urlSchemes = manifestData.optString("urlSchemes")

            //获取应用固定ID
            val appId = manifestData.optString("appId")

            LogUUUU.showT(
                "\u4e0b\u8f7d\u6210\u529f\u5305\u4fe1\u606f\uff1a appId = " + appId + "  --  domain = " + domain + " -- appName = " + name + " -- version = " + version + " -- urlSchemes = " + urlSchemes + " --  " + (index++)
            )
        }
    }

    /**
     * Canonical paths resolve "..", and the separator at the end stops a sibling such as
     * "zips1cache2" from matching "zips1cache". The base folder itself does not count as inside.
     */
    private fun isInsideDir(base: File, child: File): Boolean {
        val basePath = base.canonicalPath + File.separator
        return child.canonicalPath.startsWith(basePath)
    }

    /**
     * Returns, and creates if needed, "<data cache>/zip<id>cache". Example: "s1" gives
     * "zips1cache", and null gives "zipnullcache".
     */
    fun getCacheFile(
        serviceIdStr: String?,
    ): File {
        val f = FilePathUtils.getDataCache(BaseApplication.instance)
        val path = f.absolutePath + File.separator + "zip" + serviceIdStr + "cache"
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    // region拷贝项内容
    @JvmStatic
    fun getCacheFileList(serviceIdStr: String): List<File>? {
        // Returns null, not an empty list, when the folder is missing or empty. Otherwise it
        // returns only regular files, not subfolders.
        val cacheFile = getCacheFile(serviceIdStr)
        if (cacheFile.exists() && cacheFile.isDirectory && cacheFile?.listFiles() != null && cacheFile.listFiles().isNotEmpty()) {
            return cacheFile.listFiles().filter { f ->
                f.exists() && !f.isDirectory
            }
        }
        return null
    }

    @JvmStatic
    @Synchronized
    fun hasUpdateZip(): Boolean {
        // True only when the stored value is exactly "true". onFinish writes it, and
        // downLoadOthers sets it to "false" while a download is pending.
        return "true" == LocalDataUtile.getDataForKey("HasUpdateZip", false, false)
    }

    /**
     * Result callback for doUpdateZip. In the code here it is called only with true.
     */
    fun interface UpdateZipCall {
        fun call(success: Boolean)
    }

    /**
     * The default "true" marks cached zips as ready to install. "false" marks a download still
     * running.
     */
    @JvmStatic
    fun setUpdateTag(tag: String = "true") {
        LocalDataUtile.saveDataForKey("HasUpdateZip", tag, true, false, false)
    }

    /**
     * Installs every cached zip of a server into its module folder and records it in MAppManager.
     * The folder name comes from the manifest's bundleName and team. Any existing non-empty folder
     * and DB record are replaced. The zip is removed after copying, and the automerge step runs at
     * the end. A manifest or copy error throws out of the loop, which skips the remaining files
     * and the callback.
     */
    @JvmStatic
    fun doUpdateZip(serviceIdStr: String, call: UpdateZipCall) {
        val currentFileList = getCacheFileList(serviceIdStr)
        val startTime = System.currentTimeMillis()
        currentFileList?.forEach { file ->
            val elemsNew =
                try {
                    ManifestUtile.getManifest(file.absolutePath)
                } catch (e: Exception) {
                    LogUtils.e("读取应用包配置信息出错$e")
                    throw Exception("\u8bfb\u53d6\u5e94\u7528\u5305\u914d\u7f6e\u4fe1\u606f\u51fa\u9519: " + file.absolutePath)
                }

            // The stored md5 is the file name, which still ends in ".zip".
            val md5 = file.name

            val appInfosNew = AppInfo()
            appInfosNew.setDownloadTime(TimeUtil.getCurrentTimeStamp())
            elemsNew?.let {
                val domain = elemsNew.optString("team")
                val name = elemsNew.optString("bundleName")

                LogUtils.i(CMPCheckUpdate::class.java.simpleName, object : LogUtils.LogInfo {
                    override fun getLog(): String {
                        return "44444444  \u62f7\u8d1d\u6587\u4ef6: " + name
                    }
                })

                val version = elemsNew.optString("version")

                var fileName: String

                try {
                    // Folder name is "<hash>_<team>_<bundleName>". If the hash fails, the zip's
                    // own file name is used.
                    fileName = ManagerAppUtile.getAppFileNameMD5(name, domain) + "_" + domain + "_" + name
                } catch (e: Exception) {
                    LogUtils.e("\u751f\u6210Md5 \u7801\u540d\u79f0\u51fa\u9519,\u8bbe\u7f6e\u4e3a\u968f\u673a\u540d\u79f0" + file.name)
                    e.printStackTrace()
                    fileName = file.name
                }

                val unzipFilePath = FilePathUtils.getMoudle(BaseApplication.instance,
                    fileName)
                val ModulePath = unzipFilePath.path
                LogUtils.d("CMPCheckUpdate", "unzip to :$ModulePath")
                //目标文件夹已存在且不为空时先删除
                if (unzipFilePath.isDirectory && unzipFilePath.exists()) {
                    // Only a non-empty existing folder is deleted before the copy.
                    if (unzipFilePath.listFiles().isNotEmpty()) {
                        FileUtils.deleteFile(ModulePath);
                    }
                }

                // The old DB record for this team and bundle is dropped before copying, so a
                // failed copy leaves no record pointing at the replaced folder.
                MAppManager.deleteRecord(domain, name)
                try {
                    FilePathUtils.copyDirectory(file, unzipFilePath)
                } catch (e: IOException) {
                    LogUtils.e("\u62f7\u8d1d\u6587\u4ef6\u5230\u6b63\u5f0f\u76ee\u5f55\u9519\u8bef")
                    e.printStackTrace()
                    throw CMPCheckUpdate.UpdateAppException("\u8bfb\u53d6\u5e94\u7528\u5305\u914d\u7f6e\u4fe1\u606f\u51fa\u9519",
                        e)
                }
                //拷贝后，删除整包文件
                FileUtils.deleteFile(file.absolutePath)

                val localPath = "file://" + ModulePath.toString()


                val urlSchemes = elemsNew.optString("urlSchemes")
                val appId = elemsNew.optString("appId")


                appInfosNew.setName(name)
                appInfosNew.setAppId(appId)
                appInfosNew.setDomain(domain)
                appInfosNew.setUrlSchemes(urlSchemes)
                appInfosNew.setPath(localPath)
                appInfosNew.setVersion(version)
                appInfosNew.setAppZipMd5(md5)
                appInfosNew.setPresetVersion(M3StaticValue.CHECK_UPDATE_VERSION)

                // Without a current server, the record is stored under server ID "def".
                val serverInfo = ServerInfoManager.getServerInfo()
                if (serverInfo != null) {
                    appInfosNew.setServerID(serverInfo.getServerID())
                } else {
                    appInfosNew.setServerID("def");
                    LogUtils.e("\u8fd9\u91cc\u662f\u5f02\u5e38\u60c5\u51b5\uff0c\u672a\u627e\u5230\u670d\u52a1\u5668ID\uff0c\u4ee5\u9ed8\u8ba4\u7684\u670d\u52a1\u5668ID\u5b58\u5165\u7684")
                }

                // A manifest with an "automerge" key marks the app for the merge step after the
                // loop.
                if (elemsNew.has("automerge")) {
                    appInfosNew.setExtend1("true")
                }

                appInfosNew.setExtend2("")
                MAppManager.saveAppInfo(appInfosNew)
                LogUUUU.showT("\u540c\u6b65\u5b8c\u4e00\u6761\u6570\u636e\uff1a " + appId)
            }
        }
        try {
            // Merge errors are only logged, and the callback still reports success.
            AutomergeHtmlUtile.automereHtml(AutomergeHtmlUtile.getMereInfo())
        } catch (e: Exception) {
            LogUtils.e("合并客开代码错误;$e")
            e.printStackTrace()
        }
        LogUUUU.showT("\u62f7\u8d1d\u6587\u4ef6\u5b8c\u6210\u65f6\u95f4\uff1a " + (System.currentTimeMillis() - startTime))
        // Reached only when no file threw, and always with true.
        call.call(true)
    }

    /**
     * Reports the current state to a listener. With the stored update flag "true" it reports "-1",
     * "0" or "100" from copyStatus. A running Status reports done, "-1" on error, or its progress,
     * and then kicks the retries. No Status counts as done.
     */
    @JvmStatic
    fun checkProcess(call: UpdateListener?) {
        if (hasUpdateZip()) {
            if (copyStatus.get() == -1) {
                call?.onChange(1, 1, "-1")
            } else if (copyStatus.get() == 1) {
                call?.onChange(1, 1, "0")
            } else {
                call?.onChange(1, 1, "100")
            }
            return;
        }
        statusMap[DOWNLOAD_KEY]?.let {
            // A run with nothing counted falls through to progress, where calcProgress returns
            // "100" for an empty total.
            if (it.updateSucceeded.size == it.updateTotal.size && it.updateSucceeded.size > 0) {
                call?.onChange(1, 1, "100")
            } else if (it.updateStatusError.get()) {
                call?.onChange(it.updateSucceeded.size, it.updateTotal.size, "-1")
            } else {
                call?.onChange(it.updateSucceeded.size, it.updateTotal.size, calcProgress(it))
                // Polling progress also restarts failed transfers and unzip failures with full
                // budgets.
                DownLoadManager.retryAll(DOWNLOAD_KEY)
                reTryFailed(it, reFreshRetryTime = true)
            }
        } ?: run {
            call?.onChange(1, 1, "100")
        }
    }

    /**
     * Resets errors, the started flag and copyStatus, and tells MAppManager that downloading has
     * stopped. It does not change the stored "HasUpdateZip" value.
     */
    @JvmStatic
    fun clearUpdateTag() {
        errorMap.clear()
        isStartDownloaded = false
        copyStatus.set(0)
        MAppManager.setDownloadApp(false, null, null)
    }

    /**
     * Rebuilds the shared message from all current errors, each followed by a newline. No errors
     * give an empty string.
     */
    fun refreshErrorMsg() {
        CMPBackgroundUtil.errorMsg = ""
        errorMap.values.forEach {
            CMPBackgroundUtil.errorMsg += it + "\n"
        }
    }

    // region 内部类

    class Status {
        /**
         * High-water progress, so the shown percentage does not go down within a run.
         */
        var lastProgress: Double = 0.0

        var noNeedDownload = 0
        /**
         * Also removes all listeners, so callers have to register again after the Status is
         * reused.
         */
        fun clear() {
            updateStatusError.set(false)
            lastProgress = 0.0
            noNeedDownload = 0
            downloadingProgress = 0.0

            updateSucceeded.clear()
            updateFailed.clear()
            updateTotal.clear()
            doNotOnError = false
            updateListeners.clear()
        }

        /**
         * Percentage, from 0 to 100, of the file currently downloading, fed by the DownLoadManager
         * map listener.
         */
        var downloadingProgress = 0.0

        /**
         * updateTotal and updateSucceeded are used as sets of fileIds. Completion means their
         * sizes are equal.
         */
        var updateTotal: ConcurrentHashMap<String, Boolean> = ConcurrentHashMap()
        /**
         * Zips that failed the unzip check and are waiting for reTryFailed. startDownload adds at
         * most one entry per md5.
         */
        var updateFailed: CopyOnWriteArrayList<CMPCheckUpdate.UnzipFailed> = CopyOnWriteArrayList()
        var updateSucceeded: ConcurrentHashMap<String, Boolean> = ConcurrentHashMap()
        var updateStatusError: AtomicBoolean = AtomicBoolean(false)
        /**
         * True while the cellular prompt is open. handleError then sets the error flag without
         * telling listeners.
         */
        var doNotOnError: Boolean = false
        /**
         * UI listeners for progress, error and finish events.
         */
        var updateListeners = CopyOnWriteArrayList<UpdateListener>()
    }
    // endregion

    interface DownloadListener {
        fun isDownloadStart()
        fun isDownloadError(
            errorCode: Int,
            errorMsg: String,
        )

        /**
         * True when no download run starts (first check or empty list). False once downloads are
         * queued or the cached packages are counted.
         */
        fun isDownloadFinish(isDownload: Boolean)
    }

    /**
     * onChange gets done and total counts and a result string: a percentage, or a state value such
     * as "-1", "-50", "0" or "100" from copyStatus and the run state.
     */
    abstract class UpdateListener {
        abstract fun onChange(i: Int, total: Int, result: String)
        abstract fun onError(error: String)
        abstract fun onFinish()
    }
}

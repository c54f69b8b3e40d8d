/*
 * Installs downloaded app zip packages for the current server into the app's module folders and
 * records each one. startCopy takes the cached zip list, resets the shared state and hands each
 * zip to a three-thread pool. Each worker unzips into a random cache folder, reads the manifest,
 * moves the files into the module folder, saves an AppInfo and then counts itself through
 * preDoCall. When the count reaches the number of zips, doCall fires the callback once, and the
 * batch succeeds only if no worker set errorTag. showUpdateZipDialog wraps this with a progress
 * dialog and restarts into the main screen on success, while showDialog4download shows a blocking
 * update notice.
 */
package com.rentedex.cmp.manager.updateapp

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import com.rentedex.cmp.R
import com.rentedex.cmp.common.base.BaseApplication
import com.rentedex.cmp.common.extentions.safetyDismiss
import com.rentedex.cmp.common.extentions.safetyShow
import com.rentedex.cmp.common.utils.FileUtils
import com.rentedex.cmp.common.utils.LogUtils
import com.rentedex.cmp.common.utils.StringUtils
import com.rentedex.cmp.common.utils.TimeUtil
import com.rentedex.cmp.common.utils.ZipUtils
import com.rentedex.cmp.common.view.ordereddialog.OrderedMaterialDialog
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager
import com.rentedex.cmp.m3_base.db.`object`.AppInfo
import com.rentedex.cmp.m3_base.manager.MAppManager
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil
import com.rentedex.cmp.m3_base.utils.FilePathUtils
import com.rentedex.cmp.m3_base.utils.M3StaticValue
import com.rentedex.cmp.m3_base.utils.ManagerAppUtile
import com.rentedex.cmp.m3_base.utils.ManifestUtile
import com.rentedex.cmp.m3_base.view.RotateProgressBar
import com.rentedex.cmp.plugins.file.ui.Md5Utility
import com.rentedex.cmp.plugins.location.utile.AMapLocationUtiles
import com.rentedex.cmp.ui.WebViewActivity
import com.rentedex.cmp.ui.main.MainActivity
import com.rentedex.cmp.ui.main.PadMainActivity
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

object CMPZipCopyUtil {
    /**
     * Each reSet replaces this with a fresh three-thread pool, and doCall shuts it down after the
     * final callback.
     */
    private var fixedThreadPool: ExecutorService? = null
    /**
     * Counts the zips finished so far, whether they worked or not; preDoCall compares it with the
     * batch size.
     */
    private var tag = AtomicInteger()
    /**
     * Set once the batch callback has fired, so doCall acts at most once per batch.
     */
    private val callTag = AtomicBoolean(false)
    /**
     * reSet clears it, and only getFailTag and setFailTag read or write it; the copy itself never
     * sets it.
     */
    private val failTag = AtomicBoolean(false)
    private var mCall: UpdateZipCall? = null
    private var mDialog: OrderedMaterialDialog? = null
    /**
     * Stays empty while every zip works. Any failure writes a message here, so a batch succeeds
     * only if it stays empty, and the message kept is from whichever failing worker wrote last.
     */
    private var errorTag: String = ""
    /**
     * initMap fills it and realUnZipFile reads it to name an app in error messages; it is cleared
     * after a successful batch.
     */
    private var mapAppID: HashMap<String, String> = HashMap()

    /**
     * Stops any earlier pool and cancels its running tasks before a new batch starts, so counters
     * from an old batch cannot trigger the new callback.
     */
    private fun reSet() {
        fixedThreadPool?.shutdownNow()
        fixedThreadPool = Executors.newFixedThreadPool(3)
        tag.set(0)
        callTag.set(false)
        failTag.set(false)
        errorTag = ""
    }

    @Synchronized
    fun startCopy(serviceIdStr: String?, call: UpdateZipCall) {
        // serviceIdStr must not be null; the !! throws before any state is touched.
        val fileList: List<File>? = CMPBackgroundCheckUpdate.getCacheFileList(serviceIdStr!!)
        if (!fileList.isNullOrEmpty()) {
            reSet()
            mCall = call
            val size = fileList.size
            LogUUUU.showT("更新包的数量=== $size")
            for (file: File in fileList) {
                // All zips are queued at once; with three threads at most three run together and
                // the rest wait in the pool queue.
                fixedThreadPool?.execute { realUnZipFile(file, size) }
            }
        } else {
            // With no cached zips the callback runs at once on the calling thread, and the shared
            // state is not reset.
            call.call(true)
        }
    }

    /**
     * Runs on a pool thread for one zip. Every path that returns normally calls preDoCall exactly
     * once, which is how the batch knows it has ended.
     */
    internal fun realUnZipFile(file: File, size: Int) {
        val fileName = file.name
        // "abc.zip" gives "abc"; replace removes every ".zip" in the name, not only the suffix.
        var appID = fileName.replace(".zip", "")

        // The name is empty when initMap gave no entry for this key, so the error message then
        // starts with the reason alone.
        val appName = if (TextUtils.isEmpty(mapAppID[appID])) "" else mapAppID[appID] + ".zip"
        try {
            // On servers that pass this version check, the stored zip MD5 is the hash of the file
            // content instead of the file name; any error keeps the name.
            if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_2)) {
                val md5 = Md5Utility.getFileMD5(file)
                if (!TextUtils.isEmpty(md5)) {
                    appID = md5
                }
            }
        } catch (e: Exception) {
        }

        // A random six-character folder lets parallel workers unzip into separate places. It is
        // also kept as the module folder name if the MD5 name can't be built.
        var fileTemp = StringUtils.RandomString(6)
        val rootTemp = FilePathUtils.getDataCache(BaseApplication.getInstance())
        //这个是当前用来解压的文件夹
        val temp = File(rootTemp, fileTemp)
        if (temp.exists()) {
            temp.delete()
        }
        if (!temp.exists()) {
            temp.mkdir()
        }

        try {
            ZipUtils.newUnZipFiles(file.absolutePath, temp.absolutePath, null)
        } catch (e: Exception) {
            LogUtils.e("解压应用包失败" + e.message)
            this.errorTag = "$appName" + "应用包解压失败。"
            FileUtils.deleteFile(temp.absolutePath)
            preDoCall(size)
            return
        } finally {
            // The cached zip is deleted whether unzipping worked or not, and before the early
            // return runs.
            file.delete()
        }

        var manifest: JSONObject? = null
        try {
            manifest = ManifestUtile.getManifest(temp.absolutePath)
        } catch (e: Exception) {
            errorTag = "$appName" + "应用包解析失败。"
            FileUtils.deleteFile(temp.absolutePath)
            preDoCall(size)
            return
        }
        val appInfo = AppInfo()
        val downloadTime = TimeUtil.getCurrentTimeStamp()
        appInfo.setDownloadTime(downloadTime)
        if (manifest != null) {
            val teamName = manifest.optString("team")//应用名称
            val bundleName = manifest.optString("bundleName")//应用名称
            LogUtils.i(CMPCheckUpdate::class.java.simpleName, LogUtils.LogInfo { "bundleName=$bundleName" })
            val versionName = manifest.optString("version")
            try {
                val md5 = ManagerAppUtile.getAppFileNameMD5(bundleName, teamName)
                // For example, md5 "a1", team "t" and bundle "b" give the folder name "a1_t_b".
                fileTemp = md5 + "_" + teamName + "_" + bundleName
            } catch (e: Exception) {
                LogUtils.e("生成Md5 码名称出错,设置为随机名称$fileTemp")
                e.printStackTrace()
            }
            val moduleFile = FilePathUtils.getMoudle(BaseApplication.getInstance(), fileTemp)
            val path = moduleFile!!.path
            LogUtils.d("CMPCheckUpdate", "unzip to :" + path)
            // The old record and old files go only after the copy worked. If the copy fails, the
            // old files are put back.
            try {
                FilePathUtils.replaceDirectory(temp, moduleFile)
            } catch (e: IOException) {
                LogUtils.e("拷贝文件到正式目录错误")
                errorTag = "$appName" + "拷贝文件到正式目录错误。"
                preDoCall(size)
                return
            } finally {
                // The temp folder is removed after a successful move and after a failed one.
                FileUtils.deleteFile(temp.absolutePath)
            }
            // The old database record is removed only once the new files are in place; saveAppInfo
            // below writes the new one.
            MAppManager.deleteRecord(teamName, bundleName)

            val filePath = "file://" + path
            val urlSchemes = manifest.optString("urlSchemes")
            val appId = manifest.optString("appId")
            appInfo.setName(bundleName)
            appInfo.setAppId(appId)
            appInfo.setDomain(teamName)//这个就是老的应用名
            appInfo.setUrlSchemes(urlSchemes)
            appInfo.setPath(filePath)
            appInfo.setVersion(versionName)
            appInfo.setAppZipMd5(appID)//zip包的MD5是文件名
            appInfo.setPresetVersion(M3StaticValue.CHECK_UPDATE_VERSION)
            //设置服务器ID
            val serverInfo = ServerInfoManager.getServerInfo()
            serverInfo?.let {
                appInfo.setServerID(it.serverID)
            } ?: let {
                // Without server info the record is stored under the id "def".
                appInfo.setServerID("def")
                LogUtils.e("这里是异常情况，未找到服务器ID，以默认的服务器ID存入的")
            }
            // Only the key's presence matters, not its value; without it extend1 is left unset.
            if (manifest.has("automerge")) {
                appInfo.setExtend1("true")
            }
            appInfo.setExtend2("")
            MAppManager.saveAppInfo(appInfo)
            // Here tag is still the count before this zip is counted.
            LogUUUU.showT("同步完一条数据： $appId --  $tag")
            preDoCall(size)
        } else {
            errorTag = "$appName" + "应用包解析失败。"
            FileUtils.deleteFile(temp.absolutePath)
            preDoCall(size)
        }
    }


    /**
     * Synchronized on this object together with doCall and startCopy, so two workers finishing at
     * the same time each see a distinct count. For example, with size 3 the third worker to finish
     * gets 3 and calls doCall, which reports true only if errorTag is still empty.
     */
    @Synchronized
    private fun preDoCall(size: Int) {
        val ss = tag.incrementAndGet()
        if (ss >= size) {
            doCall(TextUtils.isEmpty(errorTag))
        }
    }

    /**
     * Runs on the thread of the last worker to finish. callTag turns later calls into no-ops, and
     * mCall is cleared so the callback isn't kept after the batch.
     */
    @Synchronized
    private fun doCall(success: Boolean) {
        if (callTag.compareAndSet(false, true)) {
            mCall?.let {
                it.call(success)
            }
            mCall = null
            try {
                // shutdown lets tasks already queued finish but accepts no new ones; reSet creates
                // the next pool.
                fixedThreadPool?.shutdown()
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Deletes the cached zips for the current server on a background thread; nothing happens
     * without server info.
     */
    fun deleteCacheFile() {
        Thread {
            val serverInfo = ServerInfoManager.getServerInfo()
            if (serverInfo != null) {
                CMPBackgroundCheckUpdate.getCacheFileList(serverInfo.serverID)?.forEach { it.delete() }
            }
        }.start()
    }

    fun setFailTag(flag: Boolean) {
        this.failTag.set(flag)
    }

    fun getFailTag(): Boolean {
        return failTag.get()
    }


    /**
     * Shows a non-cancellable progress dialog while the copy runs. The callback is only ever
     * called with false, because on success the app restarts into the main screen instead.
     */
    fun showUpdateZipDialog(activity: Activity, callback: CopyCallback?) {
        val d = CMPDialogUtil.showProgressDialog(
            activity,
            "正在更新最新应用包......",
            RotateProgressBar.TYPE.LITE
        )
        d.setCanceledOnTouchOutside(false)
        d.setCancelable(false)
        d.safetyShow()
        val serverId = ServerInfoManager.getServerInfo()?.serverID
        if (serverId == null) {
            d.safetyDismiss()
            callback?.call(false)
            return
        }
        startCopy(serverId, object : UpdateZipCall {
            // Runs on the last worker thread, or on the calling thread when there were no zips,
            // which is why the toast is posted with runOnUiThread.
            override fun call(success: Boolean) {
                LogUUUU.showT("应用包刷新完成回调  ===  $success")
                d.safetyDismiss()
                if (success) {
                    deleteCacheFile()
                    CMPBackgroundCheckUpdate.clearUpdateTag()
                    MAppManager.setDownloadApp(false, null, null)
                    CMPBackgroundCheckUpdate.setUpdateTag("false")
                    AMapLocationUtiles.forceStopLocation()
                    MAppManager.resetStaticApps()
                    mapAppID.clear()
                    try {
                        // A failed merge is only logged and does not stop the restart below.
                        AutomergeHtmlUtile.automereHtml(AutomergeHtmlUtile.getMereInfo())
                    } catch (e: Exception) {
                        LogUtils.e("合并客开代码错误;" + e)
                        e.printStackTrace()
                    }
                    MAppManager.resetStaticApps()
                    //应用包全部完成后跳转到主界面
                    val intent = Intent()
                    if (FeatureSupportControl.isPadLayout(activity)) {
                        intent.setClass(activity, PadMainActivity::class.java)
                    } else {
                        intent.setClass(activity, MainActivity::class.java)
                    }
                    intent.putExtra("fastLogin", true)
                    // CLEAR_TASK together with NEW_TASK removes every activity in the task, so the
                    // current screen closes and the main screen starts fresh with fastLogin set.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    activity.startActivity(intent)
                } else {
                    activity.runOnUiThread {
                        Toast.makeText(BaseApplication.getInstance(), errorTag, Toast.LENGTH_SHORT).show()
                    }
                    // Marks the failure in the background update state and keeps errorTag as its
                    // message.
                    CMPBackgroundCheckUpdate.copyStatus.set(-1)
                    CMPBackgroundUtil.setErrorMsg(errorTag)
                    callback?.let {
                        it.call(false)
                    }
                }
            }
        })
    }


    //外部调用，只有当页面结束，显示dialog时，才将标志清空
    private val isShowDialog = AtomicBoolean(false)

    /**
     * For an activity that is neither MainActivity nor WebViewActivity, shows one ZIPUpdateDialog
     * with the update progress in its title. isShowDialog stops a second dialog appearing until
     * the first is dismissed.
     */
    @JvmStatic
    @Synchronized
    fun showDialog4download() {
        val activity = BaseApplication.getInstance().getTopActivity()
        if (activity != null) {
            if (activity is MainActivity) {
                activity.showDownloadDialog()
            } else if (activity is WebViewActivity) {
                activity.showDownloadDialog()
            } else {
                if (isShowDialog.compareAndSet(false, true)) {
                    activity.runOnUiThread(Runnable {
                        val title = activity.getString(
                            R.string.header_update_message,
                            MAppManager.updateProcess
                        )
                        val content = ""
                        val sureButText = activity.getString(R.string.back_to_prev)
                        val dialogZIPUpdate = ZIPUpdateDialog(activity, title, content, sureButText)
                        // Dismissing closes the whole activity and then allows the next dialog.
                        dialogZIPUpdate.setOnDismissListener {
                            activity.finish()
                            reSetBoolean()
                        }
                        dialogZIPUpdate.show(9951)
                    })
                }
            }
        }
    }

    @JvmStatic
    fun reSetBoolean() {
        this.isShowDialog.set(false)
    }


    interface UpdateZipCall {
        fun call(success: Boolean)
    }

    interface CopyCallback {
        fun call(success: Boolean)
    }

    /**
     * realUnZipFile looks the key up as the zip file name without ".zip". A repeated key replaces
     * the earlier app id.
     */
    @JvmStatic
    fun initMap(md5: String, appID: String) {
        mapAppID.put(md5, appID)
    }
}

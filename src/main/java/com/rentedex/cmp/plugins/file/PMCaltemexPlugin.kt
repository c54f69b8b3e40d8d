/*
 * Bridges JavaScript calls to native meeting features: opening meeting documents online or
 * offline, vote dialog commands, meeting event subscriptions and joining a screen sync. execute
 * routes each action to a handler, and most handlers reject a missing or empty argument array with
 * a parameter error. Both open paths follow the same order: parse the arguments, save the caller's
 * callback in openCallbacks, request storage permissions, install the font, then launch
 * PMCalteMexReaderActivity and report success. Meeting events flow the other way:
 * MyMeetingListener turns each event into JSON and pushes it to every kept-alive callback in the
 * shared map that PMMeetingStateViewUtils holds.
 */
package com.rentedex.cmp.plugins.file

import android.Manifest
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.permission.AndPermission
import com.permission.PermissionListener
import com.permission.RationaleListener
import com.rentedex.cmp.R
import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile
import com.rentedex.cmp.common.base.BaseApplication
import com.rentedex.cmp.common.extentions.runOnUiThread
import com.rentedex.cmp.common.extentions.toJson
import com.rentedex.cmp.common.utils.GsonUtil
import com.rentedex.cmp.common.utils.ToastCommonUtil
import com.rentedex.cmp.downloadManagement.OfflineDataUtils
import com.rentedex.cmp.downloadManagement.ZwOFDOfficeUtils
import com.rentedex.cmp.downloadManagement.pm.activity.PMCalteMexReaderActivity
import com.rentedex.cmp.downloadManagement.pm.communicate.PMCommunicateClient
import com.rentedex.cmp.downloadManagement.pm.model.PMAttach
import com.rentedex.cmp.downloadManagement.pm.model.PMH5TreeData
import com.rentedex.cmp.downloadManagement.pm.utils.PMCommunicateUtils
import com.rentedex.cmp.downloadManagement.pm.utils.PMDownloadOpenListener
import com.rentedex.cmp.downloadManagement.pm.utils.PMFileDownloadUtils
import com.rentedex.cmp.downloadManagement.pm.utils.PMMeetingListener
import com.rentedex.cmp.downloadManagement.pm.utils.PMMeetingStateViewUtils
import com.rentedex.cmp.downloadManagement.pm.utils.PMSyncScreenUtils
import com.rentedex.cmp.downloadManagement.pm.utils.PMViewUtils
import com.rentedex.cmp.m3_base.db.`object`.ConferenceAttInfo
import com.rentedex.cmp.m3_base.utils.LocalDataUtile
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.IdentityHashMap

/**
 * Cordova bridge for meeting documents: opens online and offline OFD files in
 * PMCalteMexReaderActivity, relays vote dialog actions, and forwards meeting events to registered JS
 * callbacks.
 */
class PMCaltemexPlugin : CordovaPlugin() {
    /**
     * Every execute call replaces this field. The sync callback reads it when it fires, so it
     * reports to whichever call came last.
     */
    private var callbackContext: CallbackContext? = null

    // Callback of each pending open, keyed by the attach being opened.
    private val openCallbacks: MutableMap<PMAttach, CallbackContext?> =
        Collections.synchronizedMap(IdentityHashMap())

    //打开会议OFD文件
    private val ACTION_OPEN_OFD = "openOFD"

    //会议投票
    private val ACTION_VOTED = "voted"

    //显示投票开始的弹窗
    private val ACTION_SHOW_VOTE_STRATED_DIALOG = "show_vote_strated_dialog"

    //隐藏投票开始的弹窗
    private val ACTION_HIDE_VOTE_STRATED_DIALOG = "hide_vote_strated_dialog"
    private val ACTION_JOIN_SYNC = "joinSync"

    //打开离线会议OFD文件
    private val ACTION_OFFLINE_OPEN_OFD = "openOfflineOFD"

    /**
     * Sent as the "code" value of the success result for an offline open. The online open returns
     * the file path instead.
     */
    private val SUCCESS_CODE = "50009"

    //设置会议监听
    private val ACTION_SET_MEETING_LISTENER = "set_meeting_listener"

    //新增会议监听
    private val ACTION_ADD_MEETING_LISTENER = "add_meeting_listener"

    //移除会议监听
    private val ACTION_REMOVE_MEETING_LISTENER = "remove_meeting_listener"

    //离开会议
    private val ACTION_LEAVE_MEETING = "leave_meeting"

    /**
     * Compares the action against each constant in turn and calls the matching handler. Any other
     * action falls through to false, which Cordova reports to JS as an invalid action.
     */
    override fun execute(action: String?, args: JSONArray?, callbackContext: CallbackContext?): Boolean {
        // Stored before dispatch so that every handler, and every error path inside it, reports to
        // the call now being handled.
        this.callbackContext = callbackContext
        if (action == ACTION_OPEN_OFD) {
            return openFile(args)
        }
        if (action == ACTION_VOTED) {
            return voted(args)
        }
        if (action == ACTION_SET_MEETING_LISTENER) {
            return setMeetingListener(args)
        }
        if (action == ACTION_ADD_MEETING_LISTENER) {
            return addMeetingListener(args)
        }
        if (action == ACTION_REMOVE_MEETING_LISTENER) {
            return removeMeetingListener(args)
        }
        if (action == ACTION_SHOW_VOTE_STRATED_DIALOG) {
            return showVoteStartedDialog(args)
        }
        if (action == ACTION_HIDE_VOTE_STRATED_DIALOG) {
            PMMeetingStateViewUtils.getInstance().hideVoteStartedDialog()
            return true
        }
        if (action == ACTION_LEAVE_MEETING) {
            return leaveMeeting(args)
        }
        if (action == ACTION_OFFLINE_OPEN_OFD) {
            return offlineOpenFile(args)
        }
        //本地同步
        if (action == ACTION_JOIN_SYNC) {
            return joinSync()
        }
        return false
    }

    /**
     * Builds a PMAttach from each JSON argument and keeps each original JSON string in originJson.
     * It picks the one attach to open, then asks for storage permission before the asynchronous
     * download and open. It returns true as soon as the request has started, and the JS result
     * comes later from openDocument or openOFDFile.
     */
    private fun openFile(args: JSONArray?): Boolean {
        if (args != null && args.length() > 0) {
            var curOpenAttachJSON: JSONObject? = null
            var curOpenPMAttach: PMAttach? = null
            val pmAttachList = ArrayList<PMAttach>()
            // In this branch only args[0] is used, and it is marked as the current attach whatever
            // its own flag says. Any further elements are ignored.
            if (PMViewUtils.isYCApp()) {
                //不支持多个附件
                val object1 = args[0] as JSONObject
                val pmAttach: PMAttach = GsonUtil.fromJson(object1.toString(), PMAttach::class.java)
                pmAttach.originJson = object1.toString()
                pmAttach.isCurOpen = true
                curOpenAttachJSON = object1
                curOpenPMAttach = pmAttach
                pmAttachList.add(pmAttach)
            } else {
                val array = args.length()
                for (i in 0 until array) {
                    val object1 = args[i] as JSONObject
                    val pmAttach: PMAttach = GsonUtil.fromJson(object1.toString(), PMAttach::class.java)
                    pmAttach.originJson = object1.toString()
                    // After a current attach is found, every later one has its flag cleared, so
                    // only the first flagged entry is opened. For example, flags [false, true,
                    // true] open the second entry, and the third is stored as false.
                    if (curOpenPMAttach != null) {
                        pmAttach.isCurOpen = false
                    }
                    if (pmAttach.isCurOpen) {
                        curOpenAttachJSON = object1
                        curOpenPMAttach = pmAttach
                    }
                    pmAttachList.add(pmAttach)
                }
            }
            // Reached when no element was flagged isCurOpen. The caller gets the parameter error
            // and nothing is downloaded.
            if (curOpenPMAttach == null) {
                callbackContext?.error(CMPToJsErrorEntityUtile.creatError(50002, "参数异常", "插件参数异常"))
                return false
            }
            // The callback is tied to this particular attach object, because the callbackContext
            // field may be replaced by a later execute before the download finishes. Keys are
            // compared by identity, so two attaches with equal content are still separate entries.
            openCallbacks[curOpenPMAttach] = callbackContext
            // The rationale listener is empty, so no explanation is shown before the system
            // permission prompt.
            AndPermission.with(cordova.activity)
                .requestCode(118)
                .permission(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .rationale(RationaleListener { _, _ -> })
                .callback(object : PermissionListener {
                    // The callback acts only when the request code matches the 118 passed to
                    // requestCode above.
                    override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                        if (requestCode == 118) {
                            // If the font cannot be installed, the method returns here without
                            // downloading, and JS receives no result for this open.
                            if (!ZwOFDOfficeUtils.installCaltemexFont(cordova.activity)) {
                                //安装字体失败
                                return
                            }
                            // The non-null assertions hold because the method returned earlier
                            // when curOpenPMAttach was null, and curOpenAttachJSON is always set
                            // together with it.
                            openDocument(pmAttachList, curOpenAttachJSON!!, curOpenPMAttach!!)
                        }
                    }

                    // A denied permission ends the flow quietly: no error is sent to JS.
                    override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
                    }
                })
                .start()
            return true
        }
        callbackContext?.error(CMPToJsErrorEntityUtile.creatError(50002, "参数异常", "插件参数异常"))
        return false
    }

    //打开OFD
    private fun openDocument(
        attachList: List<PMAttach>, curOpenAttachJSON: JSONObject,
        curOpenPMAttach: PMAttach
    ) {
        // This reads the entry without removing it, so the same callback can still be fetched when
        // openOFDFile takes the entry out.
        val callbackContext = openCallbacks[curOpenPMAttach]
        // The JSON of the current attach drives the download. When the download finishes, the
        // listener passes the local path and file name on to openOFDFile.
        PMFileDownloadUtils.downloadDocument(curOpenAttachJSON, cordova.activity as Context,
            false, object : PMDownloadOpenListener {
                override fun onOpenFile(fileId: String, path: String?, fileName: String?) {
                    openOFDFile(attachList, path, fileName, curOpenPMAttach)
                }

                // Download failures go straight to the saved callback as errors, either as plain
                // text or as a JSON object.
                override fun onMessage(msg: String) {
                    callbackContext?.error(msg)
                }

                override fun onMessage(msg: JSONObject) {
                    callbackContext?.error(msg)
                }
            })
    }

    /**
     * Removes the pending callback, then reads the OFD configuration to get the reader auth code.
     * It writes the file name, path and code into the attaches and starts the reader activity with
     * the whole list.
     */
    private fun openOFDFile(attachList: List<PMAttach>, path: String?, fileName: String?, attach: PMAttach) {
        val callbackContext = openCallbacks.remove(attach)
        // The stored value is expected to be JSON of the form {"data": {"djAuthCode": ...}}.
        val ofdConfig = LocalDataUtile.getDataForKey("config_key_ofd", true, true)
        var authCode = ""
        // If the config is missing or cannot be parsed, authCode stays empty and the toast branch
        // below runs instead.
        if (!TextUtils.isEmpty(ofdConfig)) {
            try {
                val `object` = JSONObject(ofdConfig)
                val data = `object`.getJSONObject("data")
                authCode = data.optString("djAuthCode")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        if (TextUtils.isEmpty(authCode)) {
            // The toast runs on the UI thread, because this method can be reached from the
            // download callback.
            runOnUiThread { ToastCommonUtil.showToast(cordova.activity.getString(R.string.str_dj_no_code)) }
            return
        }
        val intent = Intent(cordova.activity, PMCalteMexReaderActivity::class.java)
        attach.filename = fileName // 文件名
        attach.filePath = path
        attach.djAuthCode = authCode // ofd sdk authcode
        // Every attach in the list gets the auth code, not only the one being opened.
        for (item in attachList) {
            item.djAuthCode = authCode
        }
        // The list is copied into an ArrayList because putParcelableArrayListExtra requires that
        // type, which also requires PMAttach to be Parcelable.
        intent.putParcelableArrayListExtra("attachList", ArrayList(attachList))
        cordova.startActivity(this, intent)
        // Success carries the local path and fires right after the reader is launched, not when it
        // closes. It is not sent when there is no auth code (the return above).
        callbackContext?.success(path)
    }

    /**
     * Passes meetingId and voteId from the first argument to PMMeetingStateViewUtils. A missing
     * key becomes an empty string through optString, and no success result is sent to JS.
     */
    private fun voted(args: JSONArray?): Boolean {
        if (args != null && args.length() > 0) {
            val `object` = args[0] as JSONObject
            val meetingId: String = `object`.optString("meetingId")
            val voteId: String = `object`.optString("voteId")
            PMMeetingStateViewUtils.getInstance().voted(meetingId, voteId)
            return true
        }
        callbackContext?.error(CMPToJsErrorEntityUtile.creatError(50002, "参数异常", "插件参数异常"))
        return false
    }

    //离线OFD
    private fun offlineOpenFile(args: JSONArray?): Boolean {
        // Opens an already downloaded meeting document. It takes the file details from the local
        // store through OfflineDataUtils, not from the network. It collects everything before the
        // permission request, so the permission callback only needs to launch the reader.
        if (args != null && args.length() > 0) {
            val meetingJSON = args[0] as JSONObject
            val parms = args[0] as JSONObject
            val userId: String = parms.optString("userId") //用户ID
            val materialId: String = parms.optString("materialId") //文档对应材料ID
            val agendaId: String = parms.optString("agendaId") //议程ID
            val meetingId: String = parms.optString("meetingId") //会议ID
            // The record found here supplies the file id, file name, material id, meeting id, sign
            // and bookmark used below.
            val conferenceAttInfo: ConferenceAttInfo = OfflineDataUtils.findAtt(materialId, userId)
            val pmAttach = PMAttach()
            // The "material" argument holds a JSON string. It is parsed into a tree node whose
            // path and authority flags are used below.
            val tree: PMH5TreeData.H5TreeAttach =
                GsonUtil.fromJson(parms.optString("material"), PMH5TreeData.H5TreeAttach::class.java)
            pmAttach.setFileId(conferenceAttInfo.getAttId())
            pmAttach.setFilename(conferenceAttInfo.getFileName())
            pmAttach.setMaterialId(conferenceAttInfo.getMaterialId())
            pmAttach.isCurOpen = true
            // The download and annotation permissions of the material decide whether the reader
            // may save the file locally or edit it.
            pmAttach.setCanSaveLocal(tree.materialAuthorityBO.hasDownload)
            pmAttach.setCanEdit(tree.materialAuthorityBO.hasAnnotation)
            val jsonO = JSONObject()
            jsonO.put("filename", conferenceAttInfo.getFileName())
            jsonO.put("path", tree.path)
            val extTemp: MutableMap<String, String> = HashMap()
            extTemp["lastModified"] = ""
            extTemp["fileId"] = conferenceAttInfo.getAttId()
            jsonO.put("extData", extTemp.toJson())
            pmAttach.originJson = jsonO.toString()
            val pmAttachList = ArrayList<PMAttach>()
            pmAttachList.add(pmAttach)
            val path: String = OfflineDataUtils.findAttPath(conferenceAttInfo.getAttId(), userId)
            var type = ""
            // The tree is looked up with type "meeting" only when the ids are equal, and with an
            // empty type otherwise. For example, meetingId "m1" with agendaId "m1" gives
            // "meeting", and agendaId "a7" gives "".
            if (meetingId == agendaId) {
                type = "meeting"
            }
            val offlineData: String =
                OfflineDataUtils.findConferenceAttTree(conferenceAttInfo.getMeetingId(), type, userId)
            // As in openFile, the callback is held per attach until openOfflineFile removes it.
            openCallbacks[pmAttach] = callbackContext
            AndPermission.with(cordova.activity)
                .requestCode(118)
                .permission(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .rationale(RationaleListener { _, _ -> })
                .callback(object : PermissionListener {
                    override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
                        if (requestCode == 118) {
                            if (!ZwOFDOfficeUtils.installCaltemexFont(cordova.activity)) {
                                //安装字体失败
                                return
                            }
                            // The file name comes from the stored attachment record, and the
                            // offline tree string was fetched before the permission request.
                            openOfflineFile(
                                pmAttachList,
                                path,
                                conferenceAttInfo.getFileName(),
                                pmAttach,
                                conferenceAttInfo,
                                offlineData,
                                userId
                            )
                        }
                    }

                    // Denied permissions send no result to JS.
                    override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {}
                }).start()
            return true
        }
        callbackContext?.error(CMPToJsErrorEntityUtile.creatError(50002, "参数异常", "插件参数异常"))
        return false
    }

    /**
     * Unlike openOFDFile, the auth code comes from the local meeting store, so no OFD config is
     * read and there is no empty-code branch.
     */
    private fun openOfflineFile(
        attachList: List<PMAttach>,
        path: String,
        fileName: String?,
        attach: PMAttach,
        attInfo: ConferenceAttInfo,
        attTree: String,
        userId: String
    ) {
        // Removing the entry means the callback receives a result only once, and the map does not
        // keep the attach.
        val callbackContext = openCallbacks.remove(attach)
        val authCode: String = OfflineDataUtils.findConferenceAuthCode(attInfo.getMeetingId(), userId)
        val intent = Intent(cordova.activity, PMCalteMexReaderActivity::class.java)
        attach.setFilename(fileName) // 文件名
        attach.setFilePath(path)
        attach.setDjAuthCode(authCode) // ofd sdk authcode
        // These extras tell the reader to run in offline mode and give it the locally stored seal,
        // bookmarks, attachment tree, user and meeting.
        intent.putExtra("model", "offline") //模式
        intent.putExtra("offlineSign", attInfo.getSign()) //印章
        intent.putExtra("offlineBookmark", attInfo.getBookMark()) //书签
        intent.putExtra("attTree", attTree)
        intent.putExtra("userId", userId)
        intent.putExtra("meetingId", attInfo.getMeetingId())
        intent.putParcelableArrayListExtra("attachList", ArrayList<PMAttach>(attachList))
        cordova.startActivity(this, intent)
        // Success is sent as {"code": SUCCESS_CODE} right after the activity starts.
        val resultSucerr: MutableMap<String, String> = HashMap()
        resultSucerr["code"] = SUCCESS_CODE
        callbackContext?.success(JSONObject(resultSucerr))
    }

    //设置会议监听
    private fun setMeetingListener(args: JSONArray?): Boolean {
        // Puts one callback, keyed by the bare meetingId, in place of all earlier ones. It
        // installs a listener with an empty page tag and keeps the callback open for later events.
        if (args != null && args.length() > 0) {
            val `object` = args[0] as JSONObject
            val meetingId: String = `object`.optString("meetingId")
            // Clearing first drops every earlier subscription, including pageTag#meetingId entries
            // made by addMeetingListener.
            PMMeetingStateViewUtils.getInstance().getCallbackContextMap().clear()
            PMMeetingStateViewUtils.getInstance().setMeetingListener(MyMeetingListener(""))
            val key = meetingId
            PMMeetingStateViewUtils.getInstance().getCallbackContextMap().put(key, callbackContext)
            if (callbackContext != null) {
                // keepCallback lets this same JS callback receive the later event results sent by
                // MyMeetingListener.sendResult. The first result is an empty object, which
                // confirms the registration.
                val dr = PluginResult(PluginResult.Status.OK, JSONObject())
                dr.keepCallback = true
                callbackContext!!.sendPluginResult(dr)
            }
            return true
        }
        callbackContext?.error(CMPToJsErrorEntityUtile.creatError(50002, "参数异常", "插件参数异常"))
        return false
    }

    //添加会议监听
    private val meetingListenerKeySeparator: String = "#"
    /**
     * Registers a callback under the key "pageTag#meetingId". It first drops callbacks for other
     * meetings, then replaces the shared listener with one that carries this page tag.
     */
    private fun addMeetingListener(args: JSONArray?): Boolean {
        if (args != null && args.length() > 0) {
            val `object` = args[0] as JSONObject
            val pageTag: String = `object`.optString("pageTag")
            val meetingId: String = `object`.optString("meetingId")
            if (TextUtils.isEmpty(pageTag) || TextUtils.isEmpty(meetingId)) {
                callbackContext?.error(CMPToJsErrorEntityUtile.creatError(50002, "参数异常", "插件参数异常"))
                return false
            }
            //移除非此会议的其他会议监听
            val callbackContextMap: Map<String, Any> =
                PMMeetingStateViewUtils.getInstance().getCallbackContextMap()
            // Only keys ending in "#" plus this meetingId survive. For example, with meetingId
            // "m1", the keys {"m1", "a#m1", "b#m2"} are reduced to {"a#m1"}, because a bare id
            // from setMeetingListener has no separator.
            for ((key) in callbackContextMap) {
                if (!key.endsWith(meetingListenerKeySeparator + meetingId)) {
                    val removeKey = key
                    PMMeetingStateViewUtils.getInstance().getCallbackContextMap().remove(removeKey)
                }
            }
            // The new listener replaces the previous one, so the shared listener always carries
            // the page tag of the most recent call.
            PMMeetingStateViewUtils.getInstance().setMeetingListener(MyMeetingListener(pageTag))
            val key = pageTag + meetingListenerKeySeparator + meetingId
            // If the same page re-registers, its old callback is replaced by the new one.
            if (PMMeetingStateViewUtils.getInstance().getCallbackContextMap().containsKey(key)) {
                PMMeetingStateViewUtils.getInstance().getCallbackContextMap().remove(key)
            }
            PMMeetingStateViewUtils.getInstance().getCallbackContextMap().put(key, callbackContext)
            if (callbackContext != null) {
                val dr = PluginResult(PluginResult.Status.OK, JSONObject())
                dr.keepCallback = true
                callbackContext!!.sendPluginResult(dr)
            }
            return true
        }
        callbackContext?.error(CMPToJsErrorEntityUtile.creatError(50002, "参数异常", "插件参数异常"))
        return false
    }

    //移除会议监听
    private fun removeMeetingListener(args: JSONArray?): Boolean {
        // Both pageTag and meetingId are required to build the same key that addMeetingListener
        // used. Other pages of the meeting keep their callbacks.
        if (args != null && args.length() > 0) {
            val `object` = args[0] as JSONObject
            val pageTag: String = `object`.optString("pageTag")
            val meetingId: String = `object`.optString("meetingId")
            if (TextUtils.isEmpty(pageTag) || TextUtils.isEmpty(meetingId)) {
                callbackContext?.error(CMPToJsErrorEntityUtile.creatError(50002, "参数异常", "插件参数异常"))
                return false
            }
            val key = pageTag + meetingListenerKeySeparator + meetingId
            PMMeetingStateViewUtils.getInstance().getCallbackContextMap().remove(key)
            // The page tag of the current listener is cleared whatever pageTag was removed.
            PMMeetingStateViewUtils.getInstance().getMeetingListener().setCurPageTag("")
            return true
        }
        callbackContext?.error(CMPToJsErrorEntityUtile.creatError(50002, "参数异常", "插件参数异常"))
        return false
    }

    //显示投票开始的弹窗
    private fun showVoteStartedDialog(args: JSONArray?): Boolean {
        // A missing meetingId or voteId becomes an empty string, and no result is sent back to JS.
        if (args != null && args.length() > 0) {
            val `object` = args[0] as JSONObject
            val meetingId: String = `object`.optString("meetingId", "")
            val voteId: String = `object`.optString("voteId", "")
            PMMeetingStateViewUtils.getInstance().showVoteStartedDialog(meetingId, voteId)
            return true
        }
        callbackContext?.error(CMPToJsErrorEntityUtile.creatError(50002, "参数异常", "插件参数异常"))
        return false
    }

    /**
     * The arguments only have to be non-empty, and their content is not read. Every registered
     * callback is dropped after the meeting state is destroyed, so later events reach no page.
     */
    private fun leaveMeeting(args: JSONArray?): Boolean {
        if (args != null && args.length() > 0) {
            PMMeetingStateViewUtils.getInstance().destroy()
            PMMeetingStateViewUtils.getInstance().getCallbackContextMap().clear()
            return true
        }
        callbackContext?.error(CMPToJsErrorEntityUtile.creatError(50002, "参数异常", "插件参数异常"))
        return false
    }

    //加入本地同步
    private fun joinSync(): Boolean {
        // When the local communication client is not connected, "false" is sent at once. The sync
        // check below still runs.
        if (!PMCommunicateClient.getInstance().isConnected) {
            callbackContext?.success("false")
        }
        // The answer arrives asynchronously through CanJoinSyncScreenCallback, so this method
        // returns true before JS has a result.
        PMSyncScreenUtils.getInstance()
            .canJoinSyncScreen(object : PMSyncScreenUtils.CanJoinSyncScreenCallback {
                override fun onCanJoin(canJoin: Boolean, meetingId: String?) {
                    // A sync request is made only when joining is allowed, the client is still
                    // connected and the meeting id is non-empty. A null id counts as empty.
                    if (canJoin && PMCommunicateClient.getInstance().isConnected && (meetingId
                            ?: "").length > 0
                    ) {
                        // The result reaches JS as the string "true" or "false", not as a boolean.
                        val isApplySyncSuc: Boolean = PMCommunicateUtils.getInstance()
                            .requestSync(BaseApplication.getInstance(), meetingId)
                        callbackContext?.success(if (isApplySyncSuc) "true" else "false")
                    } else {
                        callbackContext?.success("false")
                    }
                }
            }, true)
        return true
    }

    /**
     * Each event handler builds a JSON object of the form {"<event>": {"meetingId": ..., "voteId":
     * ...}}, where voteId appears only for vote events. It then broadcasts the object through
     * sendResult.
     */
    open inner class MyMeetingListener(pageTag: String?) : PMMeetingListener(pageTag) {
        /**
         * For example, meetingId "m1" produces {"meetingStartedConfirm":{"meetingId":"m1"}}.
         */
        override fun onMeetingStartConfirm(meetingId: String?) {
            val meetingMsg = JSONObject()
            meetingMsg.put("meetingId", meetingId)
            val resultMsg = JSONObject()
            resultMsg.put("meetingStartedConfirm", meetingMsg)
            val resultJsonStr = resultMsg.toString()
            sendResult(meetingId, resultJsonStr)
        }

        override fun onGotoVote(meetingId: String?, voteId: String?) {
            val meetingMsg = JSONObject()
            meetingMsg.put("meetingId", meetingId)
            meetingMsg.put("voteId", voteId)
            val resultMsg = JSONObject()
            resultMsg.put("gotoVote", meetingMsg)
            val resultJsonStr = resultMsg.toString()
            sendResult(meetingId, resultJsonStr)
        }

        override fun onVoteSuspend(meetingId: String?, voteId: String?) {
            val meetingMsg = JSONObject()
            meetingMsg.put("meetingId", meetingId)
            meetingMsg.put("voteId", voteId)
            val resultMsg = JSONObject()
            resultMsg.put("voteSuspend", meetingMsg)
            val resultJsonStr = resultMsg.toString()
            sendResult(meetingId, resultJsonStr)
        }

        override fun onVoteReset(meetingId: String?, voteId: String?) {
            val meetingMsg = JSONObject()
            meetingMsg.put("meetingId", meetingId)
            meetingMsg.put("voteId", voteId)
            val resultMsg = JSONObject()
            resultMsg.put("voteReset", meetingMsg)
            val resultJsonStr = resultMsg.toString()
            sendResult(meetingId, resultJsonStr)
        }

        override fun onSyncApplyRecv(meetingId: String?) {
            val meetingMsg = JSONObject()
            meetingMsg.put("meetingId", meetingId)
            val resultMsg = JSONObject()
            resultMsg.put("applyRecv", meetingMsg)
            val resultJsonStr = resultMsg.toString()
            sendResult(meetingId, resultJsonStr)
        }

        override fun onSyncStoped(meetingId: String?) {
            val meetingMsg = JSONObject()
            meetingMsg.put("meetingId", meetingId)
            val resultMsg = JSONObject()
            resultMsg.put("syncStoped", meetingMsg)
            val resultJsonStr = resultMsg.toString()
            sendResult(meetingId, resultJsonStr)
        }

        override fun onCanJoinSync(meetingId: String?) {
            val meetingMsg = JSONObject()
            meetingMsg.put("meetingId", meetingId)
            val resultMsg = JSONObject()
            resultMsg.put("canJoinSync", meetingMsg)
            val resultJsonStr = resultMsg.toString()
            sendResult(meetingId, resultJsonStr)
        }

        /**
         * A null meetingId sends nothing. Otherwise the result goes to every callback whose key
         * ends with the id, and each callback is kept open for later events.
         */
        private fun sendResult(meetingId: String?, resultJsonStr: String) {
            val callbackContextMap: Map<String, Any> =
                PMMeetingStateViewUtils.getInstance().getCallbackContextMap()
            for ((key, value) in callbackContextMap) {
                //key包含了会议ID
                if (meetingId != null && key.endsWith(meetingId)) {
                    val dr = PluginResult(PluginResult.Status.OK, resultJsonStr)
                    dr.keepCallback = true
                    (value as? CallbackContext)?.sendPluginResult(dr)
                }
            }
        }
    }
}

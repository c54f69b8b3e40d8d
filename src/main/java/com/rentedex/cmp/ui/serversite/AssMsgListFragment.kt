/*
 * Lists the accounts the user can switch to, both associated accounts and part-job posts, and
 * switches the whole app to the tapped one. Each time the fragment becomes visible,
 * refreshDataAndView rebuilds assAccList and partJobList, and the inner Adapter maps both lists
 * into one RecyclerView with optional title rows. A tap binds the target server's VPN, then
 * checkAndSwitchServer checks that the server is reachable, doAfter saves the new server info and
 * logs in through a hidden Cordova web view, and a successful login ends in toMainActivity. When
 * opened with the fromMsg extra, only associated accounts are shown, with no title rows, no server
 * addresses and with new-message badges. The shared progress dialog in the dialog field is opened
 * by checkAndSwitchServer and closed by the login callbacks or by toMainActivity.
 */
package com.rentedex.cmp.ui.serversite

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import cmp.jsbridge.BridgeFragment

import com.rentedex.cmp.R
import com.rentedex.cmp.cmpex.CMPErrorCode
import com.rentedex.cmp.common.base.LifecycleFragment
import com.rentedex.cmp.common.extentions.dpToPx
import com.rentedex.cmp.common.extentions.safetyDismiss
import com.rentedex.cmp.common.extentions.safetyShow
import com.rentedex.cmp.common.extentions.throttleFirstClick
import com.rentedex.cmp.common.extentions.toast
import com.rentedex.cmp.common.utils.DisplayUtil
import com.rentedex.cmp.libCommonTitle.TitledLinearLayout
import com.rentedex.cmp.lib_http.utile.HandlerCommonErrorUtile
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.AssociatedAccount
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo
import com.rentedex.cmp.m3_base.entity.CMPResultCallback
import com.rentedex.cmp.m3_base.entity.SimpleCallBack
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl
import com.rentedex.cmp.m3_base.utils.LanguageUtil
import com.rentedex.cmp.m3_base.utils.LocalDataUtile
import com.rentedex.cmp.m3_base.utils.WebViewChooseHelper
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate
import com.rentedex.cmp.manager.user.LoginUtile
import com.rentedex.cmp.plugins.uc.CMPChatPlugin
import com.rentedex.cmp.ui.LoginActivity
import com.rentedex.cmp.ui.PrivacyProtectionCheckUtil
import com.rentedex.cmp.ui.main.MainActivity
import com.rentedex.cmp.ui.main.PadMainActivity
import com.rentedex.cmp.utiles.CheckAuthUtil
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile
import com.rentedex.cmp.utiles.intent.CMPIntentUtil
import com.rentedex.cmp.vpn.M3VPNContract
import com.rentedex.cmp.vpn.GarsaDexVPNUtils

import org.apache.cordova.CordovaWebView
import org.apache.cordova.WebViewReady
import org.json.JSONObject
import okhttp3.HttpUrl

/**
 * Hosts an invisible Cordova web view, placed in createViews. The login started by doAfter runs
 * through it, and that login may replace it with a new instance.
 */
class AssMsgListFragment:BridgeFragment() {
    private lateinit var titledLL: TitledLinearLayout
    /**
     * Rebuilt on every refresh. In switch mode the current account comes first, followed by the
     * accounts associated with it.
     */
    val assAccList = arrayListOf<AssociatedAccount>()
    /**
     * Filled asynchronously, and only in switch mode, so it stays empty when fromMsg is true.
     */
    val partJobList = arrayListOf<PartJobManager.PartJob>()
    /**
     * Chooses the title text, whether the top padding is kept, and the row layout the adapter
     * produces.
     */
    private var fromMsg = false
    private lateinit var recyclerView: RecyclerView
    /**
     * Read by the login success callback. When true, "org" is saved as the last login type even if
     * the listener has no orgCode.
     */
    var orgLogin = false
    /**
     * The switching progress dialog. checkAndSwitchServer creates it only once and then reuses it,
     * and the login callbacks hide or show it again.
     */
    var dialog: Dialog?=null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.activity_associated_account_msg_list, container, false)
        titledLL = view as TitledLinearLayout
        // A missing intent or a missing extra both yield false, which means switch mode.
        fromMsg = intent?.getBooleanExtra("fromMsg",false)?:false
        if(fromMsg){
            titledLL.titleTv.text = getString(R.string.msg_from_other_company)
        }else{
            titledLL.titleTv.text = getString(R.string.switch_company)
        }
        // The title's back button follows the same path as the hardware back key, so both behave
        // alike.
        titledLL.backLL.throttleFirstClick {
            handlePhysicalBack()
        }
        // The extra top spacer is kept only in message mode.
        if(!fromMsg){
            view.findViewById<View>(R.id.padding_top).visibility = View.GONE
        }
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = Adapter()
        // Once the web view stack is ready, the hidden web view loads the bundled page with
        // auto=false.
        WebViewReady.listenOnUiThread(this) {
            loadUrl("file:///android_asset/m3datauprage.html?auto=false")
        }
        // The lists are refreshed each time the fragment becomes visible again, so a return to
        // this screen shows current data.
        addOnVisibleListener {
            if(it){
                refreshDataAndView()
            }
        }
        return view
    }

    /**
     * For example, in switch mode with a current account C and associated accounts A1 and A2,
     * assAccList becomes [C, A1, A2]. The adapter is notified once here, and again when the part
     * jobs arrive.
     */
    private fun refreshDataAndView() {
        assAccList.clear()
        if(!fromMsg){
            //赞不加在消息列表的时候，需要加上当前单位
            AssociatedAccountManager.queryCur()?.let {
                assAccList.add(it.assAcc)
            }
        }
        // The associated accounts are appended after the current entry, so the current entry stays
        // at index 0.
        assAccList.addAll(AssociatedAccountManager.queryAssociatedAccountOfCur())
        recyclerView.adapter?.notifyDataSetChanged()
        if(!fromMsg){
            // The callback clears the list before adding, so repeated refreshes never duplicate
            // rows. A null result leaves the list empty.
            PartJobManager.getPartJob(object : PartJobManager.PartJobCallBack {
                override fun onResult(partJobs: ArrayList<PartJobManager.PartJob>?) {
                    partJobList.clear()
                    partJobs?.let { partJobList.addAll(it) }
                    recyclerView.adapter?.notifyDataSetChanged()
                }
            })
        }
    }

    /**
     * Returns null until the view exists, because titledLL is assigned only in onCreateView.
     */
    override fun getFakeStatus(): LifecycleFragment.FakeStatusHolder? {
        return if (view != null) {
            titledLL.fakeStatusBar
        } else {
            null
        }
    }

    /**
     * super gets the first chance to consume the key. On the pad layout the root is asked to
     * remove this fragment; otherwise the activity is finished. The key always counts as handled.
     */
    override fun handlePhysicalBack(): Boolean {
        if (super.handlePhysicalBack()) {
            return true
        }
        if (activity is PadMainActivity) {
            onRootRemoveNotifier?.onRemove(0, 0, null)
        } else {
            activity?.finish()
        }
        return true
    }

    /**
     * The screenshot title is whatever the title bar currently shows.
     */
    override fun getScreenShotPageTitle(): String {
       return titledLL.titleTv.text.toString()
    }

    /**
     * The web view is stretched to fill the invisible_webview frame. If that frame is not found,
     * the web view is left unattached.
     */
    override fun createViews() {
        appView.view.layoutParams  = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        (view?.findViewById<View>(R.id.invisible_webview) as? FrameLayout)?.addView(appView.view)
    }

    /**
     * Runs the chat logout steps and opens LoginActivity as a fresh task, with auto login off.
     * ignoreSessionValid is reset even when the activity is already gone.
     */
    fun toLoginActivity( showVerify:Boolean, requestDeviceBind: Boolean = false) {
        val intent = Intent()
        activity?.let {
            CMPChatPlugin.doLogoutThings(activity, true)
            intent.setClass(it, LoginActivity::class.java)
            intent.putExtra("requestDeviceBind", requestDeviceBind)
            intent.putExtra("autoLogin", false)
            intent.putExtra("showVerify", showVerify)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            it.overridePendingTransition(0, 0)
        }
        HandlerCommonErrorUtile.ignoreSessionValid = false
    }

    /**
     * Closes the switch dialog and stores show_rp as the text "true" or "false". Only after the
     * privacy check succeeds does it reset AssociatedAccountManager and open the pad or phone main
     * screen as a new task; a failed check leads to the login screen. ignoreSessionValid is reset
     * at once, without waiting for the check's result.
     */
    fun toMainActivity(partJob: Boolean) {
        dialog?.safetyDismiss()
        var checkPartJobRP:String? = if(partJob) "true" else "false"
        LocalDataUtile.saveDataForKey("show_rp",checkPartJobRP,true,false)
        PrivacyProtectionCheckUtil.showPrivacyProtectionCheck(activity,true, null,object : SimpleCallBack() {
            override fun onSuccess() {
                val intent = Intent()
                intent.putExtra("fromPartJobSwitch",partJob)
                AssociatedAccountManager.reset()
                if (FeatureSupportControl.isPadLayout(context)) {
                    intent.setClass(activity, PadMainActivity::class.java)
                } else {
                    intent.setClass(activity, MainActivity::class.java)
                }
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                activity?.overridePendingTransition(0, 0)
            }

            override fun onFailed() {
                CMPIntentUtil.toLoginActivity(activity)
            }

        })
        HandlerCommonErrorUtile.ignoreSessionValid = false
    }

    /**
     * Row layout in switch mode: an account title, the accounts, a part-job title, then the part
     * jobs. A title is left out when its list is empty. In message mode every row is an account.
     */
    inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Row type codes. They are compared in getItemViewType, onCreateViewHolder and
         * onBindViewHolder.
         */
        private var TYPE_ASS_ACC_TITLE = 0
        private val TYPE_ASS_ACC = 1
        private val TYPE_PART_JOB_TITLE = 2
        private val TYPE_PART_JOB =3


        override fun getItemCount(): Int {
            // For example, with 3 accounts and 2 part jobs in switch mode the count is 3 + 2 + 1 +
            // 1 = 7. In message mode with 3 accounts and no part jobs it is 3.
            return assAccList.size  + partJobList.size + (if(fromMsg||assAccList.size<=0)0 else 1) +(if(partJobList.size<= 0) 0 else 1)
        }

        /**
         * The message is rendered as HTML, and login_fail is used when there is none. API 24 and
         * above take the legacy-mode flag.
         */
        private fun showTipErrorMessage(cmpErrorCode: CMPErrorCode?) {
            val result: Spanned
            //其他错误码
            val message = cmpErrorCode?.message
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                result =
                    Html.fromHtml(message ?: resources.getString(R.string.login_fail), Html.FROM_HTML_MODE_LEGACY)
            } else {
                result = Html.fromHtml(message ?: resources.getString(R.string.login_fail))
            }
            result.toast()
        }

        /**
         * With 3 accounts and 2 part jobs in switch mode: position 0 is the account title, 1 to 3
         * are accounts, 4 is the part-job title, and 5 to 6 are part jobs. With no accounts,
         * position 0 is the part-job title and every other position is a part job.
         */
        override fun getItemViewType(position: Int): Int {
            return if(fromMsg){
                TYPE_ASS_ACC
            }else if(assAccList.size == 0){
                if(position == 0)TYPE_PART_JOB_TITLE else TYPE_PART_JOB
            }else if(position == 0){
                TYPE_ASS_ACC_TITLE
            }else if((1..assAccList.size).contains(position)){
                TYPE_ASS_ACC
            }else if(position == assAccList.size+1) {
                TYPE_PART_JOB_TITLE
            }else TYPE_PART_JOB
        }

        /**
         * Title rows are bare TextViews styled by TitleHolder. Account rows and part-job rows
         * share one item layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == TYPE_ASS_ACC_TITLE) {
                TitleHolder(TextView(activity))
            } else if (viewType == TYPE_ASS_ACC) {
                Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_associated_account_msg, parent, false))
            } else if (viewType == TYPE_PART_JOB_TITLE) {
                TitleHolder(TextView(activity))
            } else {
                Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_associated_account_msg, parent, false))
            }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val type = getItemViewType(position)
            if (type == TYPE_ASS_ACC_TITLE) {
                ((holder as? TitleHolder)?.itemView as? TextView)?.let {
                    it.text = getString(R.string.list_ass_acc_title)
                }
            }
            else if(type == TYPE_ASS_ACC){
                // In switch mode the title row takes position 0, so one is subtracted to get the
                // list index.
                val item = assAccList[if (fromMsg) position  else position -1]
                (holder as? Holder)?.let {
                    // The first account row shows companyShortName only when part jobs are listed;
                    // every other row shows originShortName. For example, with part jobs present
                    // in switch mode, position 1 uses companyShortName and position 2 uses
                    // originShortName.
                    if(partJobList.size>0&&position == (if(fromMsg) 0 else 1)) {
                        it.companyName.text = item.companyShortName
                    }else{
                        it.companyName.text = item.originShortName
                    }
                }
                (holder as? Holder)?.let {
                    // The server address is shown only in switch mode.
                    it.serverAddr.visibility = if (fromMsg) View.GONE else View.VISIBLE
                }
                (holder as? Holder)?.let {
                    it.serverAddr.text = "${item.schema}://${item.ip}:${item.port}"
                }
                (holder as? Holder)?.let {
                    // The new-message badge can appear only in message mode, and only when
                    // AccountMsgManager reports new messages for the account.
                    it.msgNew.visibility =
                        if (fromMsg && AccountMsgManager.assHasNew(item)) View.VISIBLE else View.GONE
                }
                (holder as? Holder)?.let {
                    it.check.visibility = if (isCur(item)) View.VISIBLE else View.GONE
                }
                (holder as? Holder)?.let {
                    // The divider is hidden on the last account row. For example, with 3 accounts
                    // in switch mode that is position 3, because 3 - 1 >= 2.
                    if ((if(fromMsg) position else position - 1) >= (assAccList.size -1)) {
                        it.line.visibility = View.GONE
                    } else {
                        it.line.visibility = View.VISIBLE
                    }
                }
                // Tapping the current account does nothing. Otherwise the VPN of the target server
                // is bound first, and the switch only starts when that bind reports success or that
                // no VPN is set (-1111).
                holder.itemView?.throttleFirstClick {
                    if (isCur(item)) return@throttleFirstClick
                    val serverInfo = ServerInfoManager.getServerInfo(item.pKey)
                    // Every field is passed as null when getVPN gives no VPN info.
                    var vpnInfoData = GarsaDexVPNUtils.getVPN(serverInfo.serverID, activity)
                    // A dialog local to this tap. It holds only the VPN progress, separate from
                    // the dialog field used for switching.
                    var dialog: Dialog? = null
                    GarsaDexVPNUtils.getInstance().bindVPN(
                        vpnInfoData?.spaCode,
                        vpnInfoData?.urlVPN,
                        vpnInfoData?.userNameVPN,
                        vpnInfoData?.pwVPN,
                        object : M3VPNContract.M3SFAuthResultListener {
                            // Repeated show requests create no second dialog while one is open.
                            override fun onPreShowDialog(isShow: Boolean) {
                                if (isShow) {
                                    if (dialog == null) {
                                        dialog = CMPDialogUtile.showProgressDialog(
                                            activity,
                                            resources.getString(R.string.vpn_change_vpn_hint),
                                            true
                                        )
                                    }
                                }
                            }

                            override fun onAuthProgress(nextType: Int, code: Long, message: String?, serviceInfo: String?) {
                                // The dismissal is posted to the UI thread. needProgress is called
                                // directly, and is skipped when the fragment no longer has an
                                // activity.
                                activity?.runOnUiThread(Runnable {
                                    dialog?.safetyDismiss()
                                    dialog = null
                                })

                                GarsaDexVPNUtils.getInstance().needProgress(nextType, message, activity ?: return)
                            }

                            override fun onAuthResultCallback(isSuccess: Boolean, code: Long, message: String?, serviceInfo: String?) {
                                activity?.runOnUiThread(Runnable {
                                    dialog?.safetyDismiss()
                                    dialog = null
                                    // Code -1111 counts as success just like isSuccess. Any other
                                    // failure shows its message, or nothing at all when the
                                    // message is empty.
                                    if (!isSuccess && -1111L != code) {
                                        if (!TextUtils.isEmpty(message)) {
                                            message.toast()
                                        }
                                    } else {
                                        checkAndSwitchServer(item)
                                    }
                                })
                            }
                        })
                }
            }else if(type ==TYPE_PART_JOB_TITLE){
                ((holder as? TitleHolder)?.itemView as? TextView)?.let {
                    it.text = getString(R.string.list_part_job_title)
                }
            }
            else {
                // The index skips the accounts and the title rows: two titles when accounts exist,
                // otherwise one. For example, with 3 accounts, position 5 maps to 5 - 3 - 2 = 0.
                val item = partJobList.get(position - assAccList.size - (if(assAccList.size>0) 2 else 1))
                (holder as? Holder)?.let {
                    it.companyName.text = item.shortName
                }
                (holder as? Holder)?.let {
                    // Part-job rows never show the new-message badge.
                    it.msgNew.visibility = View.GONE
                }
                (holder as? Holder)?.let {
                    // The check mark appears when the post's unit matches the logged-in user's
                    // accountID.
                    it.check.visibility = if (isCur(item)) View.VISIBLE else View.GONE
                }
                (holder as? Holder)?.let {
                    // The same offset as above, so the divider is hidden on the last part-job row
                    // only.
                    if ((position - assAccList.size - (if(assAccList.size>0) 2 else 1)) >= (partJobList.size - 1)) {
                        it.line.visibility = View.GONE
                    } else {
                        it.line.visibility = View.VISIBLE
                    }
                }
                // Same flow as the account rows: bind the VPN, then switch on success or on code
                // -1111.
                holder.itemView?.throttleFirstClick {
                    if (isCur(item)) return@throttleFirstClick
                    val serverInfo = ServerInfoManager.getServerInfo(item.pKey)
                    var vpnInfoData = GarsaDexVPNUtils.getVPN(serverInfo.serverID, activity)
                    // Again local to this tap and separate from the dialog field.
                    var dialog: Dialog?=null
                    GarsaDexVPNUtils.getInstance().bindVPN(
                        vpnInfoData?.spaCode,
                        vpnInfoData?.urlVPN,
                        vpnInfoData?.userNameVPN,
                        vpnInfoData?.pwVPN,
                        object : M3VPNContract.M3SFAuthResultListener {
                            override fun onPreShowDialog(isShow: Boolean) {
                                if (isShow) {
                                    if (dialog == null) {
                                        dialog = CMPDialogUtile.showProgressDialog(
                                            activity,
                                            resources.getString(R.string.vpn_change_vpn_hint),
                                            true
                                        )
                                    }
                                }
                            }

                            override fun onAuthProgress(nextType: Int, code: Long, message: String?, serviceInfo: String?) {
                                activity?.runOnUiThread {
                                    dialog?.safetyDismiss()
                                    dialog = null
                                }
                                // Returns from the callback without calling needProgress if the
                                // activity is gone.
                                GarsaDexVPNUtils.getInstance().needProgress(nextType, message, activity ?: return)
                            }

                            override fun onAuthResultCallback(
                                isSuccess: Boolean, code: Long, message: String?, serviceInfo: String?
                            ) {
                                activity?.runOnUiThread {
                                    dialog?.safetyDismiss()
                                    dialog = null
                                    if (!isSuccess && -1111L != code) {
                                        if (!TextUtils.isEmpty(message)) {
                                            message.toast()
                                        }
                                    } else {
                                        // A part-job switch goes through the account switch path
                                        // with a new AssociatedAccount of partJobPkey and the
                                        // post's unit.
                                        checkAndSwitchServer(
                                            AssociatedAccount().apply {
                                                partJobPkey = item.pKey
                                                orgAccountId = item.orgAccountId
                                            }
                                        )
                                    }
                                }
                            }
                        })
                }
            }
        }

        /**
         * Shows the switching dialog, then checks that the saved server for item.pKey still
         * answers. When the saved server has an org code, the address is first looked up from that
         * code, and both a lookup error and a null result fall back to the saved address. A
         * reachable server continues in doAfter; any failure leaves the user on this list.
         */
        private fun checkAndSwitchServer(item: AssociatedAccount) {
            if (dialog == null) {
                // Not cancelable, unlike the VPN progress dialog. It is created once and shown
                // again on later switches.
                dialog = CMPDialogUtile.showProgressDialog(
                    activity,
                    getString(R.string.switching_company_hint), false
                )
            }
            dialog?.safetyShow()
            val cur = ServerInfoManager.getServerInfo(item.pKey)
            val params = ServerSiteCheckUtil.Params().apply {
                context = activity
                urls = arrayOf("${item.schema}://${item.ip}:${item.port}")
                // The saved context path is used only when the saved server has one.
                if (cur != null && cur.contextPath != null) {
                    contextPath = cur.contextPath
                }
                verifyInUseResult = object : ServerSiteCheckUtil.VerifyInUseResult {
                    // The URL that answered is split into scheme, host and port to build a
                    // ServerInfo. A URL that cannot be parsed yields null, which takes the failure
                    // path.
                    override fun onUse(url: String?, result: String?) {
                        val used = HttpUrl.parse(url ?: "")
                        onVerifyResult(used?.let { ServerSiteCheckUtil.getServerBeanFromResult(it.scheme(), it.host(), "" + it.port(), null, result) }, 200, null)
                    }

                    override fun onError(code: Int, msg: String?) = onVerifyResult(null, code, msg)

                    fun onVerifyResult(resultServer: ServerInfo?, code: Int, errorMsg: String?) {
                        // Failure is reported through the hidden web view's prompt, the switching
                        // dialog is closed, and nothing else changes.
                        if (resultServer == null) {
                            appView.sendJavascript("cmp.apromptMsg('" + getString(R.string.server_fail) + "');")
                            dialog?.safetyDismiss()
                        } else {
                            doAfter(resultServer, cur!!, item)
                        }
                    }
                }
            }
            // Only a non-empty org code triggers the address lookup.
            if ((cur.orgCode != null) && !"".equals(cur.orgCode)) {
                LoginUtile(activity).getServerByOrgCode(
                    cur.orgCode,
                    object : CMPResultCallback<ServerSiteCheckUtil.Params>() {
                        override fun onError(err: CMPErrorCode?) {
                            ServerSiteCheckUtil.verifyServerInUse(params)
                        }

                        override fun onSuccess(server: ServerSiteCheckUtil.Params?) {
                            if (null != server) {
                                // The resolved address and context path replace the saved ones.
                                params.urls = server.urls
                                params.contextPath = server.contextPath
                                ServerSiteCheckUtil.verifyServerInUse(params)
                            } else {
                                ServerSiteCheckUtil.verifyServerInUse(params)
                            }
                        }
                    })
            } else {
                ServerSiteCheckUtil.verifyServerInUse(params)
            }
        }

        /**
         * Before logging in, it clears the optional-update flag, runs the chat logout steps,
         * updates the current receive time, stores the merged server info as the current server,
         * refreshes the languages and cancels pending HTTP requests. The login itself waits until
         * the web view is ready.
         */
        fun doAfter(resultServer: ServerInfo, cur: ServerInfo, item: AssociatedAccount) {
            CMPCheckUpdate.clearOptionalUpdateFlag()
            CMPChatPlugin.doLogoutThings(activity as Activity?, true);
            AssociatedAccountManager.upDateCurReceiveTime()
            // Merges the stored info with the verified result. Storing it before the login means
            // the calls that follow use the new server.
            var asynchronousServerInfo = ServerSiteCheckUtil.getUpdateServerInfo(cur!!, resultServer)
            ServerInfoManager.setServerInfo(asynchronousServerInfo)
            LanguageUtil.reFreshLocalServerIntersectionLanguages(LanguageUtil.getServerLanguageList())
            OkHttpRequestUtil.cancelRequest()
            // A non-blank phone number on the account selects phone login.
            val isPhone = item.phoneNumber != null && !item.phoneNumber.isBlank()
            WebViewReady.listenOnUiThread(this@AssMsgListFragment, object : WebViewReady.CallBack {
                override fun onReady() {
                    val listener = object : LoginUtile.LoginListener() {
                        override fun onSuccess() {
                            // The loginType preferences are cleared and then rewritten. Each
                            // branch overwrites lastLoginType, so a later branch wins: a mokey
                            // login that also has an orgCode ends up saved as "org", and an
                            // SMS-verified user ends up as "smsLogin".
                            activity?.getSharedPreferences("loginType", Context.MODE_PRIVATE)?.edit()
                                ?.clear()?.apply {
                                    if (isMokey) {
                                        this.putString("lastLoginType", "mokey")?.apply {
                                            this.putString("mokeyFragment${ServerInfoManager.getServerInfo().serverID}", account)
                                        }
                                    }
                                    if ((!orgCode.isNullOrEmpty() || orgLogin) ) {
                                        this.putString("lastLoginType", "org")?.apply {
                                            // The listener's orgCode is preferred, and the saved
                                            // server's orgCode is used when it is empty.
                                            this.putString("orgCode", if(!orgCode.isNullOrEmpty())orgCode else cur.orgCode)
                                        }
                                    }
                                    if(CMPUserInfoManager.getUserInfoByServerIDAndUserId(
                                            item.serverId,
                                            item.userId
                                        ).loginType == UserInfo.LoginType.phoneVerifyTabByMsg){
                                        this.putString("lastLoginType", "smsLogin")?.apply {
                                            this.putString("phoneNumber", item.phoneNumber)
                                        }
                                    }else if (!isMokey && orgCode.isNullOrEmpty() && !orgLogin) {
                                        this.putString("lastLoginType", if (isPhone) "phone" else "ip")?.apply {
                                            this.putString("phoneNumber", if (isPhone) item.phoneNumber else "")?.apply {
                                                this.putString("userId", if (isPhone) CMPUserInfoManager.getUserInfo().userID else "")
                                            }
                                        }
                                    }
                                }?.apply()
                            // With an activity, the main screen opens only after CheckAuthUtil
                            // succeeds. Without one, the user is sent to the login screen.
                            activity?.let {
                                CheckAuthUtil.check(it, object : CheckAuthUtil.CallBack {
                                    override fun onSuccess() {
                                        toMainActivity(false)
                                    }
                                })
                            } ?: run { toLoginActivity(false) }
                            // The dialog is closed without waiting for the auth check.
                            dialog?.safetyDismiss()
                        }

                        override fun onServerChange(callback: CMPResultCallback<Boolean?>?) {
                            // When the new server needs a different web view, the hidden one is
                            // removed and destroyed, and a new one is awaited. The switch
                            // continues only after the new web view has run its launch URL's
                            // successor. Otherwise the switch continues immediately.
                            if (WebViewChooseHelper.chooseWebViewType(resultServer)) {
                                (view?.findViewById<View>(R.id.invisible_webview) as? FrameLayout)?.removeAllViews()
                                appView?.handleDestroy()
                                appView = null
                                WebViewReady.listenOnUiThread(this@AssMsgListFragment, object : WebViewReady.CallBack{
                                    override fun onReady() {
                                        appView.launchUrl.executeSuccessor()
                                        callback?.onSuccess(true)
                                    }

                                })
                            } else {
                                callback?.onSuccess(true)
                            }
                        }

                        override fun onGetWebView(): CordovaWebView {
                            // After onServerChange this returns the replacement web view.
                            return appView
                        }

                        override fun onError(errorCode: CMPErrorCode?) {
                            // A numeric "code" is read from the JSON in the error message. Any
                            // parse failure leaves it at 0.
                            var code = 0
                            try {
                                val messageJson = JSONObject(errorCode?.message)
                                val codeString = messageJson.getString("code")
                                code = Integer.parseInt(codeString)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // Code -3010, whether on the error itself or inside its message, sends
                            // the user to login with a device-bind request.
                            if (errorCode != null && -3010 == errorCode.code || -3010 == code) {
                                toLoginActivity(false, true)
                            } else {
                                // Every error except code 9 shows a toast. The user is then sent
                                // to login, with verification when the error detail has a "ticket"
                                // key; an unreadable detail sends them to login without
                                // verification.
                                if (errorCode==null||errorCode.code!=9){
                                    showTipErrorMessage(errorCode)
                                }
                                try {
                                    val errorDetail = JSONObject(errorCode?.detail)
                                    if (errorDetail.has("ticket")) {
                                        toLoginActivity(true)
                                    } else {
                                        toLoginActivity(false)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    toLoginActivity(false)
                                }
                            }
                            dialog?.safetyDismiss()
                        }

                        // The dialog is hidden while the login shows its own step, and shown again
                        // afterwards. ignoreSessionValid stays true until toLoginActivity or
                        // toMainActivity resets it.
                        override fun onIntercept() {
                            dialog?.safetyDismiss()
                        }

                        override fun onFinishIntercept() {
                            dialog?.safetyShow()
                            HandlerCommonErrorUtile.ignoreSessionValid = true
                        }
                    }
                    // Credentials come from the associated account. The account name is the phone
                    // number for phone logins and the login name otherwise.
                    listener.isPhoneLogin = isPhone
                    listener.account = (if (isPhone) item.phoneNumber else item.loginName)
                    listener.passWord = item.password
                    listener.orgAccountId = item.orgAccountId
                    // isMokey is false when no stored user info exists for this server and user.
                    listener.isMokey = CMPUserInfoManager.getUserInfoByServerIDAndUserId(
                        item.serverId,
                        item.userId
                    )?.run { loginType == UserInfo.LoginType.TYPE_MOKEY } ?: false
                    val userInfo = CMPUserInfoManager.getUserInfoByServerIDAndUserId(
                        item.serverId,
                        item.userId
                    )
                    // An SMS-verified user logs in with the stored phone number and token instead,
                    // and the verify value is cleared.
                    if (userInfo.loginType == UserInfo.LoginType.phoneVerifyTabByMsg) {
                        listener.verify = null
                        listener.account = userInfo.phoneNumber
                        listener.token = userInfo.token
                        listener.tokenExpire = userInfo.tokenExpired
                        listener.isPhoneVerifyLoginByMsg = true
                    }
                    LoginUtile(activity)
                        .login(listener)
                }
            })
        }
    }

    /**
     * Matches by comparing the post's orgAccountId, as text, with the current user's accountID.
     */
    fun isCur(partJob: PartJobManager.PartJob): Boolean {
        return partJob.orgAccountId.toString() == CMPUserInfoManager.getUserInfo().accountID
    }

    /**
     * Both the server id and the user id must match the current session.
     */
    fun isCur(assAcc: AssociatedAccount): Boolean {
        return assAcc.serverId == ServerInfoManager.getServerInfo().serverID&&assAcc.userId == CMPUserInfoManager.getUserInfo().userID
    }

    /**
     * The 15 dp inset goes on the right in right-to-left layouts and on the left otherwise, with 5
     * dp above and below. The text is 12 sp and follows the locale's direction.
     */
    class TitleHolder(itemView: TextView) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (DisplayUtil.isRTL()) {
                itemView.setPadding(0, 5.dpToPx(), 15.dpToPx(), 5.dpToPx())
            } else {
                itemView.setPadding(15.dpToPx(), 5.dpToPx(), 0, 5.dpToPx())
            }
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            itemView.setTextColor(itemView.getResources().getColor(R.color.sup_fc1))
            itemView.setTextDirection(View.TEXT_DIRECTION_LOCALE)
        }
    }

    /**
     * Binds the item layout's views once per holder. The check icon is tinted with the theme
     * color.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val companyName: TextView = itemView.findViewById(R.id.company_name)
        val serverAddr: TextView = itemView.findViewById(R.id.server_addr)
        val msgNew: TextView = itemView.findViewById(R.id.new_msg)
        val check: ImageView = itemView.findViewById(R.id.ass_check)
        val line: View = itemView.findViewById(R.id.line)

        init {
            check.setColorFilter(itemView.context.resources.getColor(R.color.theme_bgc))
        }

    }


}

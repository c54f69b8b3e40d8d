/*
 * Lets the user add or edit an associated account on another server, and optionally a VPN profile
 * for it. In edit mode the form is filled from the "assAcc" intent extra. Saving runs as a chain:
 * the save button builds `bean`, binds the VPN, and then calls `verifyAccount`. That calls
 * `saveServerInfo` to check the server, and `verifyUserNamePassword` posts the login. On success
 * the user info, server info, associated account and VPN settings are stored and the screen
 * closes. The progress `dialog`, the change flags, `addedServer` and the VPN fields are shared
 * across these callbacks. The VPN fields are also filled by `onActivityResult`.
 */
package com.rentedex.cmp.versionapi.v8_0

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Toast

import com.rentedex.cmp.R
import com.rentedex.cmp.common.base.LifecycleFragment
import com.rentedex.cmp.common.extentions.delayThenRunOnUiThread
import com.rentedex.cmp.common.extentions.replaceBlank
import com.rentedex.cmp.common.extentions.safetyDismiss
import com.rentedex.cmp.common.extentions.throttleFirstClick
import com.rentedex.cmp.common.extentions.toast
import com.rentedex.cmp.common.utils.CMPStatusBarUtiles
import com.rentedex.cmp.common.utils.DeviceUtils
import com.rentedex.cmp.common.utils.FullScreenKeyBoardResizeHelper
import com.rentedex.cmp.common.utils.GsonUtil
import com.rentedex.cmp.common.utils.LogUtils
import com.rentedex.cmp.common.utils.ServerCheckUtil
import com.rentedex.cmp.common.utils.ToastCommonUtil
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil
import com.rentedex.cmp.libCommonTitle.TitledLinearLayout
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler
import com.rentedex.cmp.lib_http.utile.M3UrlUtile
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.AssociatedAccount
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.ServerUserEntity
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo
import com.rentedex.cmp.m3_base.db.`object`.ServerInfoRealmObject
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity
import com.rentedex.cmp.m3_base.entity.VPNInfoData
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil
import com.rentedex.cmp.manager.updateapp.ZIPUpdateDialog
import com.rentedex.cmp.plugins.barcode.HmsScanActivity
import com.rentedex.cmp.ui.VPNAddActivity
import com.rentedex.cmp.ui.main.PadMainActivity
import com.rentedex.cmp.ui.serversite.AccountMsgManager
import com.rentedex.cmp.ui.serversite.LoginBindAlertClick
import com.rentedex.cmp.ui.serversite.ServerSiteCheckUtil
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile
import com.rentedex.cmp.view.ClearAbleEditText
import com.rentedex.cmp.vpn.M3VPNContract
import com.rentedex.cmp.vpn.GarsaDexVPNUtils
import com.rentedex.uc.AppContext

import org.json.JSONException
import org.json.JSONObject

class AddAssociatedAccountFragment : LifecycleFragment() {
    /**
     * True only when an "assAcc" extra was supplied. It decides whether the saved account is
     * modified or added, and whether the scan button returns after the keyboard hides.
     */
    private var isUpdate = false
    private lateinit var rlConver: RelativeLayout
    private lateinit var titledLL: TitledLinearLayout

    lateinit var etUrl: ClearAbleEditText
    lateinit var etPort: ClearAbleEditText
    lateinit var etUserName: ClearAbleEditText
    lateinit var etPwd: ClearAbleEditText
    lateinit var etHint: ClearAbleEditText
    private lateinit var scroll: ScrollView
    private lateinit var scrollContainer: LinearLayout
    lateinit var btnOK: Button
    private var noSetVPNLL: LinearLayout? = null
    private var setVPNLL: LinearLayout? = null
    // vpn参数
    var urlVPN: String? = null
    var userNameVPN: String? = null
    var pwVPN: String? = null
    var spaCode: String? = null
    /**
     * Progress dialog shared by `verifyAccount` and `verifyUserNamePassword`, so the second step
     * reuses the one the first step created. Every error path and the success path dismiss it.
     */
    var dialog: Dialog? = null
    /**
     * Fresh account built on each save tap. It is the same object passed down the verification
     * chain, so the `serverId` assigned after server verification is what the VPN save step reads.
     */
    var bean: AssociatedAccount? = null
    /**
     * The account being edited, or an empty one in add mode. Its ids, names and message time are
     * copied into `bean`, and its `pKey` selects the server record to update.
     */
    var assAcc: AssociatedAccount = AssociatedAccount()
    /**
     * Server record returned by a successful server check. The login URL's version path and the
     * stored server info both come from it.
     */
    var addedServer: ServerInfoRealmObject? = null
    //    是否服务器更换过
    var serverChange = false
    //    是否服务器ip更换过
    var serverIpChange = false
    //    是否授权账号者更换过
    var userChange = false

    /**
     * Returns null until a view exists, because `titledLL` is only assigned during `onCreateView`.
     */
    override fun getFakeStatus(): LifecycleFragment.FakeStatusHolder? {
        return view?.run {
            titledLL.fakeStatusBar
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        CMPStatusBarUtiles.setStatusBarBackgroundColor(this.activity, R.color.white_bg)
        val view = inflater.inflate(R.layout.activity_associated_account_add_v8_0, container, false)!!
        noSetVPNLL = view.findViewById<View>(R.id.advance_set).findViewById(R.id.btn_vpn_not_set)
        setVPNLL = view.findViewById<View>(R.id.advance_set).findViewById(R.id.btn_vpn_is_set)
        // Both VPN buttons open the same screen with the current VPN values; its answer arrives in
        // `onActivityResult` under request 1002.
        noSetVPNLL!!.setOnClickListener { VPNAddActivity.openVPNAddActivityForFragment(this@AddAssociatedAccountFragment, urlVPN, userNameVPN, pwVPN, spaCode) }
        setVPNLL!!.setOnClickListener { VPNAddActivity.openVPNAddActivityForFragment(this@AddAssociatedAccountFragment, urlVPN, userNameVPN, pwVPN, spaCode) }

        if (null == this.parentFragment) {//配置全屏键盘支持
            FullScreenKeyBoardResizeHelper.assistRoot(view, !CMPStatusBarUtiles.isFullScreen(this.activity))
        }
        // The inflated root is itself the titled layout, so this cast relies on the layout's root
        // element.
        titledLL = view as TitledLinearLayout
        view.backLL.throttleFirstClick { handlePhysicalBack() }
        etUrl = view.findViewById(R.id.et_server_set_url)
        etPort = view.findViewById(R.id.et_server_set_port)
        etUserName = view.findViewById(R.id.et_server_set_user_name)
        etPwd = view.findViewById(R.id.et_server_set_pwd)
        etHint = view.findViewById(R.id.et_server_set_hint)
        scroll = view.findViewById(R.id.ass_scroll)
        scrollContainer = view.findViewById(R.id.scroll_container)

        btnOK = view.findViewById(R.id.btn_server_set_save)
        val drawable: Drawable = resources.getDrawable(R.drawable.btn_login)
        drawable.setColorFilter(resources.getColor(R.color.theme_bgc), PorterDuff.Mode.SRC_ATOP)
        btnOK.background = drawable
        val btnDelete = view.findViewById<Button>(R.id.btn_server_set_delete)
        rlConver = view.findViewById(R.id.rl_conver_right)
        // Request code 1000 is matched in `onActivityResult`, where the scanned JSON fills host,
        // port and note.
        rlConver.throttleFirstClick { HmsScanActivity.openHmsScan(this@AddAssociatedAccountFragment, null, null, null, 1000) }
        etUrl.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                handleOk()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        etPort.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                handleOk()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        etUserName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                handleOk()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        etPwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                handleOk()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Sets the initial enabled state before any text is typed. In edit mode, the later
        // `setText` calls fire the watchers and re-enable it.
        handleOk()


        // Clicks within 500 of the previous one are dropped. Each accepted tap resets the three
        // change flags and copies the identity fields from `assAcc`, so an edit keeps the same id
        // and server.
        btnOK.throttleFirstClick(500) {
            serverChange = false
            serverIpChange = false
            userChange = false
            bean = AssociatedAccount()
            bean?.port = replaceBlank(etPort.text.toString())
            bean?.ip = replaceBlank(etUrl.text.toString())
            bean?.loginName = etUserName.text.toString().trim()
            bean?.password = etPwd.text.toString().trim()
            val hint = etHint.getText().toString()
            // Line breaks are stripped from the note, so "a\nb" is stored as "ab".
            bean?.desc = hint.replace("\\n|\\r".toRegex(), "")
            bean?.fromAssAcc = assAcc.fromAssAcc
            bean?.serverId = assAcc.serverId
            bean?.companyShortName = assAcc.companyShortName
            bean?.originShortName = assAcc.originShortName
            bean?.userId = assAcc.userId
            bean?.schema = assAcc.schema
            bean?.groupId = assAcc.groupId
            bean?.id = assAcc.id
            bean?.lastGetMessageTime = assAcc.lastGetMessageTime
            // A port below 8000, for example "7001", only shows a warning; saving continues. A
            // port that is not a number skips the warning.
            val portNumber = bean?.port?.toIntOrNull()
            if (portNumber != null && portNumber < 8000) {
                Toast.makeText(this@AddAssociatedAccountFragment.activity, activity?.getString(R.string.dangerous_port), Toast.LENGTH_LONG).show()
            }
            // 先绑定VPN，认证结束后再校验授权账号
            var tempDialog: Dialog? = null
            // The VPN is bound with whatever VPN values are currently held, which may all be null.
            // Only after its callback reports success, or code -1111, does account verification
            // start; any other failure just toasts the message.
            GarsaDexVPNUtils.getInstance().bindVPN(spaCode, urlVPN, userNameVPN, pwVPN, object : M3VPNContract.M3SFAuthResultListener {
                override fun onPreShowDialog(isShow: Boolean) {
                    if (isShow) {
                        // The progress dialog is created at most once per tap, even if the
                        // listener asks to show it repeatedly.
                        if (tempDialog == null) {
                            tempDialog = CMPDialogUtile.showProgressDialog(activity, resources.getString(R.string.vpn_change_vpn_hint), true)
                        }
                    }
                }

                override fun onAuthProgress(nextType: Int, code: Long, message: String?, serviceInfo: String?) {
                    activity?.runOnUiThread {
                        tempDialog?.let {
                            safetyDismiss(it)
                        }
                        GarsaDexVPNUtils.getInstance().needProgress(nextType, message, activity)
                    }
                }

                override fun onAuthResultCallback(status: Boolean, code: Long, message: String?, serviceInfo: String?) {
                    activity?.runOnUiThread {
                        tempDialog?.let {
                            safetyDismiss(it)
                        }
                        if (status) {
                            verifyAccount(bean ?: throw NullPointerException())
                        } else if (code == -1111L) {
                            verifyAccount(bean ?: throw NullPointerException())
                        } else {
                            ToastCommonUtil.showToast(message)
                        }
                    }
                }
            })
        }

        etHint.setOnClickListener {
            scroll.smoothScrollTo(0, scrollContainer.height)
        }
        // Starts with the "not set" VPN button. Edit mode below switches to "set" when a stored
        // VPN exists for the account's server.
        toggleVPNSetButton(false)
        // This local shadows the `assAcc` field; the field is overwritten only when the extra is
        // present.
        val assAcc = intent?.extras?.getSerializable("assAcc") as? AssociatedAccount
        if (null != assAcc) {
            isUpdate = true
            this.assAcc = assAcc
            etUrl.setText(this.assAcc.ip)
            etPort.setText(this.assAcc.port)
            // Login name and password are stored encoded, so they are decoded for display and
            // re-encoded in `verifyUserNamePassword`.
            etUserName.setText(AndroidDesUtil.decode(this.assAcc.loginName))
            etPwd.setText(AndroidDesUtil.decode(this.assAcc.password))
            etHint.setText(this.assAcc.desc)
            btnDelete.visibility = View.VISIBLE
            titledLL.titleTv.text = getString(R.string.edit_ass_acc)
            btnDelete.throttleFirstClick(onClickListener = DeleteAssociatedAccountClick(this, btnDelete))
            // The stored VPN profile for this server seeds the VPN fields. This lets an unchanged
            // profile be saved again and lets `isInfoChange` compare against it.
            GarsaDexVPNUtils.getVPN(this.assAcc.serverId, activity).let {
                toggleVPNSetButton(it != null)
                urlVPN = it?.urlVPN
                userNameVPN = it?.userNameVPN
                pwVPN = it?.pwVPN
                spaCode = it?.spaCode
            }
        } else {
            isUpdate = false;
            titledLL.titleTv.text = getString(R.string.add_ass_acc)
        }
        return view
    }

    /**
     * Exactly one of the two VPN buttons is visible at a time. Both must already be bound, which
     * `onCreateView` does before any call.
     */
    private fun toggleVPNSetButton(isSet: Boolean) {
        if (isSet) {
            noSetVPNLL!!.visibility = View.GONE
            setVPNLL!!.visibility = View.VISIBLE
        } else {
            noSetVPNLL!!.visibility = View.VISIBLE
            setVPNLL!!.visibility = View.GONE
        }
    }

    /**
     * While the keyboard is up, the robot button and the scan button are hidden, and the view
     * scrolls to the bottom if the note field has focus. When it closes, the scan button returns
     * only in add mode.
     */
    override fun onKeyBoardChange(isShow: Boolean, keyboardHeight: Int) {
        super.onKeyBoardChange(isShow, keyboardHeight)
        if (isShow) {
            val cmpBaseActivity = activity as? CMPBaseActivity
            cmpBaseActivity?.hideRobortButton()
            rlConver.visibility = View.GONE
            if (etHint.isFocused) {
                scroll.smoothScrollTo(0, scrollContainer.height)
            }
        } else {
            val cmpBaseActivity = activity as? CMPBaseActivity
            cmpBaseActivity?.showRobortButton()
            val assAcc = this.intent?.extras?.getSerializable("assAcc") as? AssociatedAccount
            if (null == assAcc) {
                rlConver.visibility = View.VISIBLE
            }
        }
    }

    override fun getScreenShotPageTitle(): String {
        return titledLL.titleTv.text.toString()
    }

    /**
     * The base class gets the first chance to consume back. Otherwise `finish(false)` may ask for
     * confirmation before closing.
     */
    override fun handlePhysicalBack(): Boolean {
        if (super.handlePhysicalBack()) {
            return true
        }
        finish(false)
        return true
    }

    /**
     * 判断信息是否更改
     */
    private fun isInfoChange(): Boolean {
        // In add mode, any non-empty field counts as a change. In edit mode, fields are compared
        // with the stored account, decoding the credentials first.
        val assAcc = this.intent?.extras?.getSerializable("assAcc") as? AssociatedAccount
        if (null == assAcc) {
            return !(etUrl.text.isEmpty() && etPort.text.isEmpty() && etHint.text.isEmpty()
                    && etUserName.text.isEmpty() && etPwd.text.isEmpty())
        } else {
            // Host and port are compared as one "ip:port" string. The note is only compared when
            // the stored note is non-null.
            return if (assAcc.ip + ":" + assAcc.port != etUrl.text.toString() + ":" + etPort.text.toString()
                    || (assAcc.desc != null && assAcc.desc != etHint.text.toString())
                    || AndroidDesUtil.decode(assAcc.password) != etPwd.text.toString()
                    || AndroidDesUtil.decode(assAcc.loginName) != etUserName.text.toString()) {
                true
            } else {
                // If no field changed, the VPN decides. With a stored profile, `isChange` compares
                // it; with none, holding any VPN URL counts as a change.
                GarsaDexVPNUtils.getVPN(assAcc.serverId, activity)?.let { vpnInfoData: VPNInfoData ->
                    GarsaDexVPNUtils.isChange(urlVPN, userNameVPN, pwVPN, spaCode, vpnInfoData)
                } ?: (urlVPN != null)
            }
        }
    }

    // 编辑时信息有改动则提示确认，否则直接关闭
    fun finish(isFromButton: Boolean) {
        val assAcc = this.intent?.extras?.getSerializable("assAcc") as? AssociatedAccount
        // `isInfoChange` runs first in every case. The confirmation is shown only when editing,
        // something changed, and the call did not come from a successful save or delete.
        if (isInfoChange() && assAcc != null && !isFromButton) {
            //编辑情况，并监测到数据改动
            val onClickButton = object : CMPDialogUtil.DilagOnClickButton {
                override fun buttonOnClick(dialog: Dialog, which: Int) {
                    // Button index 1 is the second title added below (sure). Index 0 (cancel)
                    // leaves the screen open.
                    if (which == 1) {
                        //确定
                        if (this@AddAssociatedAccountFragment.activity is PadMainActivity) {
                            // On the pad layout the fragment asks its host to remove it instead of
                            // finishing the activity.
                            this@AddAssociatedAccountFragment.onRootRemoveNotifier?.onRemove(0, 0, null)
                        } else {
                            this@AddAssociatedAccountFragment.activity?.finish()
                        }
                    }

                }

                override fun dismiss() {

                }

            }
            val buttonTitles = ArrayList<String>()
            buttonTitles.add(this.activity!!.getString(R.string.common_cancel))
            buttonTitles.add(this.activity!!.getString(R.string.common_sure))
            val dialog = CMPDialogEntity()
            dialog.setMessage(getString(R.string.server_back_hint))
            dialog.setButtonTitles(buttonTitles)
            CMPDialogUtile.showAlertView(this.activity, dialog, onClickButton)
        } else {
            if (activity is PadMainActivity) {
                this@AddAssociatedAccountFragment.onRootRemoveNotifier?.onRemove(0, 0, null)
            } else {
                activity?.finish()
            }
        }
    }

    /**
     * The note is optional, so only address, port, user name and password gate the save button.
     */
    private fun handleOk() {
        btnOK.isEnabled = etUrl.text.isNotEmpty()
                && etPort.text.isNotEmpty()
                && etUserName.text.isNotEmpty()
                && etPwd.text.isNotEmpty()
    }

    /**
     * Rejects empty fields and addresses that fail `ServerCheckUtil.isIp`, toasting the first
     * problem found. It then shows the progress dialog and builds the candidate URLs for the
     * server check.
     */
    fun verifyAccount(associatedAccount: AssociatedAccount) {
        if (associatedAccount.ip.isNullOrBlank()) {
            toast(R.string.server_no_address)
            return
        }
        if (associatedAccount.port.isNullOrBlank()) {
            toast(R.string.server_no_port)
            return
        }

        if (associatedAccount.loginName.isNullOrBlank()) {
            toast(R.string.server_hint_user_name)
            return
        }

        if (associatedAccount.password.isNullOrBlank()) {
            toast(R.string.server_hint_user_pwd)
            return
        }

        if (!ServerCheckUtil.isIp(associatedAccount.ip)) {
            toast(R.string.server_url_format_error)
            return
        }

        // The dialog is created once and reused; later calls only re-show it if it was dismissed.
        if (null == dialog) {
            dialog = CMPDialogUtile.showProgressDialog(this@AddAssociatedAccountFragment.activity, true)
        }
        if (null == dialog || !dialog!!.isShowing) {
            dialog?.show()
        }

        if (!associatedAccount.ip.startsWith("http://") && !associatedAccount.ip.startsWith("https://")) {
            if (ServerCheckUtil.isIpV6(associatedAccount.ip)) {
                if (!associatedAccount.ip.startsWith("[")) {
                    associatedAccount.ip = "[" + associatedAccount.ip + "]"
                }
            }
            val url = "http://" + associatedAccount.ip + ":" + associatedAccount.port
            val urlHttps = "https://" + associatedAccount.ip + ":" + associatedAccount.port
            this.saveServerInfo(associatedAccount, isUpdate, url, urlHttps)
        } else {
            this.saveServerInfo(associatedAccount, isUpdate, associatedAccount.ip + ":" + associatedAccount.port)
        }
    }

    /**
     * 新增或修改服务器信息
     */
    private fun saveServerInfo(associatedAccount: AssociatedAccount, isUpdate: Boolean, vararg urls: String) {
        // The key of the edited account's server, if any. It tells the server check which record
        // is being updated and supplies the stored context path.
        val pKey = assAcc.getPKey()
        val params = ServerSiteCheckUtil.Params()
                .apply {
                    context = activity
                    hint = associatedAccount.desc
                    updateServerKey = pKey
                    addType = "fromAssAccount"
                    this.urls = urls
                    val serverInfo = ServerInfoManager.getServerInfo(updateServerKey)
                    if (null != serverInfo && null != serverInfo.contextPath) {
                        contextPath = serverInfo.contextPath
                    }
                    verifyResult = object : ServerSiteCheckUtil.VerifyResult {
                        // The account takes the verified scheme, host and server id.
                        // `serverChange` is set only when the id differs, which is always the case
                        // for a new account without a prior server. `serverIpChange` is set on
                        // every success.
                        override fun onSuccess(serverInfoRealmObject: ServerInfoRealmObject) {
                            val serverInfoObj = serverInfoRealmObject.getServerInfo()
                            associatedAccount.schema = serverInfoObj.scheme
                            associatedAccount.ip = serverInfoObj.host
                            if (associatedAccount.serverId != serverInfoObj.serverID) {
                                //                            省区分是否新增还是编辑 新增的时候不会有之前的origin 所以必定改变
                                serverChange = true
                            }
                            serverIpChange = true
                            addedServer = serverInfoRealmObject
                            associatedAccount.serverId = serverInfoObj.serverID
                            associatedAccount.fromAssAcc = true
                            verifyUserNamePassword(associatedAccount, isUpdate)
                        }

                        override fun onError(code: Int, msg: String?) {
                            this@AddAssociatedAccountFragment.dialog?.let {
                                safetyDismiss(it)
                            }
                            var dialog: ZIPUpdateDialog? = null
                            // Codes -1001 and -1009 get a dialog showing a service-error or
                            // network-error message with the code appended. Any other code just
                            // toasts the server message.
                            if (code == -1001 || code == -1009) {
                                if (null != activity) {
                                    dialog = ZIPUpdateDialog(activity!!, "${getString(if (code == -1001) R.string.common_service_error else R.string.common_net_error)} [$code]", "", getString(R.string.common_sure))
                                }
                                dialog?.setCancelable(true)
                                dialog?.let {
                                    it.show(9994)
                                }
                            } else {
                                toast(msg)
                            }
                        }
                    }
                }
        ServerSiteCheckUtil.verifyServer(params)
    }

    /**
     * 验证用户名和密码
     */
    private fun verifyUserNamePassword(associatedAccount: AssociatedAccount, isUpdate: Boolean) {
        if (associatedAccount.loginName.isNullOrBlank()) {
            toast(R.string.server_hint_user_name)
            return
        }

        if (associatedAccount.password.isNullOrBlank()) {
            toast(R.string.server_hint_user_pwd)
            return
        }

        if (null == dialog) {
            dialog = CMPDialogUtile.showProgressDialog(this@AddAssociatedAccountFragment.activity, false)
        }
        if (null == dialog || !dialog!!.isShowing) {
            dialog?.show()
        }

        // The login URL is built from the verified scheme, host and port plus a versioned path for
        // "/api/verification/login", using the version of `addedServer` when known.
        val url = (ServerInfoManager.getServerUrl(associatedAccount.schema, associatedAccount.ip, associatedAccount.port, addedServer?.serverInfo?.serverVersion)
                + M3UrlUtile.getVersionedUrlPath(addedServer?.serverInfo, "/api/verification/login"))

        val formJSON = JSONObject()
        try {
            // The credentials are encoded in place, so the account object keeps the encoded form.
            // Both the request and the stored user info and account use that form.
            associatedAccount.loginName = AndroidDesUtil.encode(associatedAccount.loginName)
            associatedAccount.password = AndroidDesUtil.encode(associatedAccount.password)
            formJSON.put("name", associatedAccount.loginName)
            formJSON.put("password", associatedAccount.password)
            formJSON.put("client", "androidphone")

            // 加入设备码和时区的判断
            val mContext = AppContext.getInstance() as Context
            formJSON.put("deviceCode", DeviceUtils.getUuid(mContext))
            formJSON.put("timezone", DeviceUtils.getTimeZoneID())

        } catch (e: JSONException) {
            e.printStackTrace()
            LogUtils.e("拼接登录参数错误")
        }

        OkHttpRequestUtil.postAsync(url, formJSON.toString(), 30000, object : CMPStringHttpResponseHandler() {
            override fun onSuccess(result: String) {
                val jsonObject = JSONObject(result)
                val errCode = jsonObject.optString("code")
                val message = jsonObject.optString("message")
                // Any code other than the string "200" is sent to `onError` with the server's
                // message.
                if ("200" != errCode) {
                    this.onError(JSONObject().put("message", message))
                } else {
                    // Nothing is persisted if the fragment is detached or its activity is gone by
                    // the time the reply arrives.
                    if (isDetached) {
                        return
                    }
                    if (activity == null || activity!!.isDestroyed) {
                        return
                    }
                    // A do-while(false) used as a block: a full save breaks out early. Missing
                    // data or no current member falls through to a "data error" failure.
                    finish@ do {
                        val serverUserEntity = GsonUtil.fromJson(JSONObject(result).getJSONObject("data"), ServerUserEntity::class.java)
                        val serverUser = serverUserEntity?.getCurrentMember()
                        if (null != serverUserEntity && null != serverUser) {
                            associatedAccount.companyShortName = serverUser.accShortName
                            associatedAccount.userId = serverUser.id

                            // Reuses the stored user info for this server and user id when
                            // present, so fields not set here are kept; otherwise it starts from
                            // an empty record.
                            val originUserInfo = CMPUserInfoManager.getUserInfoByServerIDAndUserId(associatedAccount.serverId, serverUser.id) ?: UserInfo()

                            originUserInfo.setStatisticId(serverUserEntity.getStatisticId())
                            originUserInfo.setUserID(serverUser.id)
                            originUserInfo.setUserName(serverUser.name)
                            originUserInfo.setJessionId(serverUserEntity.getTicket())
                            originUserInfo.setAccountID(serverUser.accountId)
                            originUserInfo.setDepartmentID(serverUser.departmentId)
                            originUserInfo.setLevelID(serverUser.levelId)
                            originUserInfo.setPostID(serverUser.postId)
                            val serverUserEntityConfig = serverUserEntity.getConfig()
                            originUserInfo.setPasswordStrong(serverUserEntityConfig.getPasswordStrong())
                            originUserInfo.setPasswordOvertime(serverUserEntityConfig.getPasswordOvertime())
                            originUserInfo.setPasswordChangeForce(serverUserEntityConfig.isPasswordChangeForce())
                            originUserInfo.setDevBindingForce(serverUserEntityConfig.isDevBindingForce())
                            originUserInfo.setAccShortName(serverUser.accShortName)

                            originUserInfo.setLoginResult(result)
                            originUserInfo.setServerID(associatedAccount.serverId)
                            originUserInfo.setLoginUrl(url)
                            originUserInfo.setLoginName(associatedAccount.loginName)
                            originUserInfo.setUserPassword(associatedAccount.password)

                            CMPUserInfoManager.setUserInfo(originUserInfo, false)

                            // 设置服务器对象
                            if (serverIpChange) {
                                if (null != assAcc.pKey) {
                                    val serverInfo = ServerInfoManager.getServerInfo(assAcc.pKey)
                                    if (serverInfo != null) {
                                        serverInfo.setHint(assAcc.desc)
                                    }
                                    val newServerInfo = ServerSiteCheckUtil.getUpdateServerInfo(serverInfo, addedServer?.serverInfo)
                                    ServerInfoManager.deleteServerInfo(assAcc.pKey)
                                    ServerInfoManager.setServerInfoByRealm(newServerInfo.getRealmObj(), false)
                                } else {
                                    ServerInfoManager.setServerInfoByRealm(addedServer, false)
                                }
                            }

                            // A new server or user restarts the message window at the current
                            // time.
                            if (serverChange || userChange) {
                                associatedAccount.lastGetMessageTime = System.currentTimeMillis()
                            }

                            // 设置授权账号对象
                            if (isUpdate) {
                                AssociatedAccountManager.modifyAssociatedAccount(associatedAccount)
                            } else {
                                AssociatedAccountManager.addAssociatedAccountToCur(associatedAccount)
                            }
                            // Message polling restarts so the added or edited account is included.
                            AccountMsgManager.startPollAssociatedMsg()

                            // Disabled during the 200 delay so the save cannot be triggered again
                            // before the screen closes.
                            btnOK.isEnabled = false
                            dialog?.let {
                                safetyDismiss(it)
                            }
                            delayThenRunOnUiThread(200, this@AddAssociatedAccountFragment) {

//                                    保存或删除VPN配置后关闭界面
                                if (urlVPN != null && userNameVPN != null && pwVPN != null && bean != null) {
                                    GarsaDexVPNUtils.getInstance().saveVPN(bean!!.serverId, spaCode, urlVPN, userNameVPN, pwVPN, activity)
                                } else {
                                    GarsaDexVPNUtils.getInstance().deleteVPN(bean!!.serverId)
                                }
                                this@AddAssociatedAccountFragment.finish(true)
                            }
                            break@finish
                        }
                        this.onError(JSONObject().put("message", "data error"))

                    } while (false)
                }
            }

            // The message may itself be a JSON string carrying its own code, so the code is looked
            // for both there and at the top level. Parsing a plain message fails quietly and
            // leaves `subCode` at 0.
            override fun onError(error: JSONObject?) {
                val message = error?.optString("message")
                var subCode = 0
                try {
                    val jsonSub = JSONObject(message)
                    subCode = jsonSub.getString("code").toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Code -3010 at either level shows a non-cancelable binding alert handled by
                // `LoginBindAlertClick`, whose buttons are sure then cancel.
                if ((error != null && error.has("code") && error.optInt("code") == -3010)
                        || -3010 == subCode) {
                    val buttonTitles = ArrayList<String>()
                    buttonTitles.add(this@AddAssociatedAccountFragment.getString(R.string.common_sure))
                    buttonTitles.add(this@AddAssociatedAccountFragment.getString(R.string.common_cancel))
                    val dialog = CMPDialogEntity()
                    dialog.setTitle(this@AddAssociatedAccountFragment.getString(R.string.common_tip))
                    dialog.setMessage(this@AddAssociatedAccountFragment.getString(R.string.login_bindtip))
                    dialog.setButtonTitles(buttonTitles)
                    val cmpDialog = CMPDialogUtile.showAlertView(this@AddAssociatedAccountFragment.activity, dialog,
                            LoginBindAlertClick(activity, addedServer?.serverInfo, associatedAccount.loginName)
                    )
                    cmpDialog.setCancelable(false)
                    cmpDialog.setCanceledOnTouchOutside(false)
                    this@AddAssociatedAccountFragment.dialog?.let {
                        safetyDismiss(it)
                    }
                } else {
                    var errorMessage = ""
                    // Uses the server message when present, or the generic login failure text
                    // otherwise, and renders it as HTML in the toast.
                    errorMessage = (if (error != null && error.has("message"))
                        errorMessage + error.optString("message") else this@AddAssociatedAccountFragment.resources.getString(R.string.login_fail))
                    toast(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(errorMessage, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(errorMessage))
                    this@AddAssociatedAccountFragment.dialog?.let {
                        safetyDismiss(it)
                    }
                }

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Scan result: the JSON must hold both "host" and "port", while "note" is optional and
        // clears the note field when empty. Any parse failure toasts the scan error.
        if (requestCode == 1000) {
            if (null != data) {
                if (data.hasExtra("SCAN_RESULT")) {
                    try {
                        val result = data.getStringExtra("SCAN_RESULT")
                        val resultJson = JSONObject(result)
                        if (!resultJson.has("host")) {
                            toast(R.string.server_scan_err)
                            return
                        }

                        if (!resultJson.has("port")) {
                            toast(R.string.server_scan_err)
                            return
                        }

                        val host = resultJson.getString("host")
                        val port = resultJson.getString("port")
                        val hint = resultJson.optString("note")

                        etUrl.setText(host)
                        // Places the cursor after the scanned host.
                        etUrl.setSelection(host.length)
                        etPort.setText(port)
                        if (TextUtils.isEmpty(hint)) {
                            etHint.setText("")
                        } else {
                            etHint.setText(hint)
                        }
                    } catch (e: Exception) {
                        toast(R.string.server_scan_err)
                        return
                    }
                }
            }
        } else if (requestCode == 1002 && resultCode == 1002) {
//                    删除了就回传数据到本界面 数据为空即是删除了数据 不为空为添加VPN
            if (null != data) {
                urlVPN = data.getStringExtra("url")
                userNameVPN = data.getStringExtra("username")
                pwVPN = data.getStringExtra("pw")
                spaCode = data.getStringExtra("spa")
                // Only the held values and visible button change here; the profile is stored or
                // deleted after the next successful save.
                toggleVPNSetButton(true)
            } else {
                toggleVPNSetButton(false)
                urlVPN = null
                userNameVPN = null
                pwVPN = null
                spaCode = null
            }
        }
    }
}

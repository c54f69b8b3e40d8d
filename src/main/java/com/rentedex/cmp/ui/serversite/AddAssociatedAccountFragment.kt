/*
 * Screen for adding or editing an associated account: server host, port, login name, password, an
 * optional note and optional VPN settings. When the intent carries an "assAcc" extra it runs in
 * edit mode; it fills the fields, decoding the stored credentials, and shows a delete button.
 * Saving runs a chain of steps. It binds the VPN, then verifyAccount checks the fields and builds
 * candidate URLs, then saveServerInfo checks the server. On success verifyUserNamePassword logs
 * in, stores the user, server and account records, saves or removes the VPN record and closes. The
 * change flags, addedServer, bean and the progress dialog are shared state, written along this
 * chain and read at its end.
 */
package com.rentedex.cmp.ui.serversite

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.PorterDuff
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
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil
import com.rentedex.cmp.m3_base.view.DiffuseView
import com.rentedex.cmp.manager.updateapp.ZIPUpdateDialog
import com.rentedex.cmp.plugins.barcode.HmsScanActivity
import com.rentedex.cmp.ui.VPNAddActivity
import com.rentedex.cmp.ui.main.PadMainActivity
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile
import com.rentedex.cmp.view.ClearAbleEditText
import com.rentedex.cmp.vpn.M3VPNContract
import com.rentedex.cmp.vpn.GarsaDexVPNUtils
import com.rentedex.uc.AppContext

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class AddAssociatedAccountFragment : LifecycleFragment() {

    /**
     * True when the screen was opened with an existing account. At the end of login it picks
     * modify over add, and it is passed down through saveServerInfo.
     */
    private var isUpdate = false
    internal lateinit var etUrl: ClearAbleEditText
    internal lateinit var etPort: ClearAbleEditText
    internal lateinit var etUserName: ClearAbleEditText
    internal lateinit var etPwd: ClearAbleEditText
    internal lateinit var etHint: ClearAbleEditText
    private lateinit var btnOK: Button
    /**
     * Progress dialog shared by the whole save chain. verifyAccount or verifyUserNamePassword
     * creates it on first use, and whichever callback ends the chain dismisses it.
     */
    internal var dialog: Dialog? = null

    /**
     * Set to the account built on each save tap. After login it supplies the server id that the
     * VPN record is saved or deleted under.
     */
    lateinit var bean: AssociatedAccount
    /**
     * Server record returned by a successful server check. Its version and info shape the login
     * URL, and it is written to storage when serverIpChange is set.
     */
    internal var addedServer: ServerInfoRealmObject? = null
    private lateinit var rlConver: RelativeLayout

    private lateinit var scrollContainer: LinearLayout
    private lateinit var scroll: ScrollView

    /**
     * All three flags are reset to false at the start of each save tap. When serverChange or
     * userChange is true, the login step stamps lastGetMessageTime.
     */
    internal var serverIpChange = false
    internal var serverChange = false
    internal var userChange = false

    /**
     * VPN values come from the stored VPN record in edit mode or from the VPN screen's result
     * (request 1002). They are passed to bindVPN and decide whether the VPN record is saved or
     * deleted after login.
     */
    internal var urlVPN: String? = null
    internal var userNameVPN: String? = null
    internal var pwVPN: String? = null
    internal var spaCode: String? = null
    private var noSetVPNLL: LinearLayout? = null
    private var setVPNLL: LinearLayout? = null

    private lateinit var titledLL: TitledLinearLayout
    /**
     * titledLL is a lateinit assigned in onCreateView, so it is only read once a view exists;
     * before that this returns null instead of throwing.
     */
    override fun getFakeStatus(): FakeStatusHolder? {
        return if (view != null) {
            titledLL.fakeStatusBar
        } else null
    }

    /**
     * Starts as an empty account for add mode and is replaced by the intent extra in edit mode.
     * Its id, serverId, names, schema, group and message time are copied into each account built
     * on save, and its pKey picks the stored server record.
     */
    internal var assAcc = AssociatedAccount()

    @Override
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        CMPStatusBarUtiles.setStatusBarBackgroundColor(activity as Activity?, R.color.white_bg)

        val v = inflater.inflate(R.layout.activity_associated_account_add, container, false)
        // Both VPN rows open the same VPN screen with the current values. toggleVPNSetButton keeps
        // only one of them visible.
        noSetVPNLL = v.findViewById<View>(R.id.advance_set).findViewById<LinearLayout>(R.id.btn_vpn_not_set)
        setVPNLL = v.findViewById<View>(R.id.advance_set).findViewById<LinearLayout>(R.id.btn_vpn_is_set)
        noSetVPNLL!!.setOnClickListener { VPNAddActivity.openVPNAddActivityForFragment(this@AddAssociatedAccountFragment, urlVPN, userNameVPN, pwVPN, spaCode) }
        setVPNLL!!.setOnClickListener { VPNAddActivity.openVPNAddActivityForFragment(this@AddAssociatedAccountFragment, urlVPN, userNameVPN, pwVPN, spaCode) }
        // The keyboard resize helper is attached only when this fragment is not nested in a parent
        // fragment.
        if (parentFragment == null) {
            FullScreenKeyBoardResizeHelper.assistRoot(v, !CMPStatusBarUtiles.isFullScreen(activity as Activity?))
        }
        // The layout's root must be a TitledLinearLayout; the cast throws otherwise.
        titledLL = v as TitledLinearLayout
        val button = titledLL.backLL
        // The title back button goes through handlePhysicalBack, so it gets the same
        // confirm-before-leaving behaviour as the hardware back key.
        throttleFirstClick(button) { handlePhysicalBack() }
        etUrl = v.findViewById(R.id.et_server_set_url)
        etPort = v.findViewById(R.id.et_server_set_port)
        etUserName = v.findViewById(R.id.et_server_set_user_name)
        etPwd = v.findViewById(R.id.et_server_set_pwd)
        etHint = v.findViewById(R.id.et_server_set_hint)
        scroll = v.findViewById(R.id.ass_scroll)
        scrollContainer = v.findViewById(R.id.scroll_container)
        btnOK = v.findViewById(R.id.btn_server_set_save)
        // Tints the save button's background drawable with the theme colour using SRC_ATOP.
        val drawable = resources.getDrawable(R.drawable.btn_login)
        drawable.setColorFilter(resources.getColor(R.color.theme_bgc), PorterDuff.Mode.SRC_ATOP)
        btnOK.setBackground(drawable)
        val btnDelete = v.findViewById<Button>(R.id.btn_server_set_delete)
        rlConver = v.findViewById(R.id.rl_conver_right)

        // Each required field re-runs handleOk after every edit. The note field has no watcher
        // because it is optional.
        etUrl!!.addTextChangedListener(object : TextWatcher {
            @Override
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            @Override
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            @Override
            override fun afterTextChanged(s: Editable?) {
                handleOk()
            }
        })
        etPort!!.addTextChangedListener(object : TextWatcher {
            @Override
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            @Override
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            @Override
            override fun afterTextChanged(s: Editable?) {
                handleOk()
            }
        })
        etUserName!!.addTextChangedListener(object : TextWatcher {
            @Override
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            @Override
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            @Override
            override fun afterTextChanged(s: Editable?) {
                handleOk()
            }
        })
        etPwd!!.addTextChangedListener(object : TextWatcher {
            @Override
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            @Override
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            @Override
            override fun afterTextChanged(s: Editable?) {
                handleOk()
            }
        })

        // The fields are still empty here, so this disables the save button. Filling them later in
        // edit mode fires the watchers, which enable it again.
        handleOk()
        throttleFirstClick(btnOK, 2000) {
            // Clearing the flags before each attempt stops values from an earlier, failed attempt
            // from affecting this one.
            serverChange = false
            serverIpChange = serverChange
            userChange = serverChange
            // A fresh account is built from the form on every tap. Host and port pass through
            // replaceBlank, name and password are trimmed, and line breaks are removed from the
            // note. Identity fields come from assAcc so that an edit keeps the same record id.
            val associatedAccount = AssociatedAccount()
            bean = associatedAccount
            associatedAccount.port = replaceBlank(etPort!!.text!!.toString())
            associatedAccount.ip = replaceBlank(etUrl!!.text!!.toString())
            associatedAccount.loginName = etUserName!!.text!!.toString().trim()
            associatedAccount.password = etPwd!!.text!!.toString().trim()
            associatedAccount.desc = etHint!!.text!!.toString().replace("\\n|\\r".toRegex(), "")
            associatedAccount.setFromAssAcc(assAcc!!.fromAssAcc)
            associatedAccount.serverId = assAcc!!.serverId

            associatedAccount.companyShortName = assAcc!!.companyShortName
            associatedAccount.originShortName = assAcc!!.originShortName
            associatedAccount.userId = assAcc!!.userId

            associatedAccount.schema = assAcc!!.schema

            associatedAccount.groupId = assAcc!!.groupId
            associatedAccount.id = assAcc!!.id
            associatedAccount.lastGetMessageTime = assAcc!!.lastGetMessageTime
            // A port below 8000 only shows a warning toast; the save continues.
            val port = associatedAccount.port
            if (port != null && port.toInt() < 8000) {
                Toast.makeText(activity, getActivity()?.getString(R.string.dangerous_port), Toast.LENGTH_LONG).show()
            }
            var dialogcheck: Dialog? = null
            // The VPN is bound first, and verifyAccount runs only from its result. Success or code
            // -1111 continues the chain; any other failure shows the message and stops.
            GarsaDexVPNUtils.getInstance().bindVPN(spaCode, urlVPN, userNameVPN, pwVPN, object : M3VPNContract.M3SFAuthResultListener {
                override fun onPreShowDialog(show: Boolean) {
                    // The local dialogcheck holds at most one progress dialog per tap, even if
                    // onPreShowDialog is called more than once.
                    if (show && dialogcheck == null) {
                        dialogcheck = CMPDialogUtile.showProgressDialog(activity as Activity?, resources.getString(R.string.vpn_change_vpn_hint), true)
                    }
                }

                override fun onAuthProgress(nextType: Int, code: Long, message: String?, json: String?) {
                    // Callbacks switch to the UI thread. If the activity is gone,
                    // activity?.runOnUiThread runs nothing.
                    activity?.runOnUiThread {
                        if (dialogcheck != null) {
                            safetyDismiss(dialogcheck!!)
                        }
                        GarsaDexVPNUtils.getInstance().needProgress(nextType, message, getActivity() as Activity?)
                    }
                }

                override fun onAuthResultCallback(success: Boolean, code: Long, message: String?, json: String?) {
                    activity?.runOnUiThread {
                        if (dialogcheck != null) {
                            safetyDismiss(dialogcheck!!)
                        }
                        if (success) {
                            verifyAccount(associatedAccount)
                        } else {
                            if (-1111L == code) {
                                verifyAccount(associatedAccount)
                            } else {
                                ToastCommonUtil.showToast(message)
                            }
                        }
                    }
                }
            })
        }
        // The animated view opens the scanner with REQ_SCAN_CODE, and onActivityResult handles the
        // result.
        val diffuseView = v.findViewById<DiffuseView>(R.id.diffuseView)
        diffuseView.start()
        throttleFirstClick(diffuseView) {
            HmsScanActivity.openHmsScan(this@AddAssociatedAccountFragment,
                    null, null, null, REQ_SCAN_CODE)
        }

        // Tapping the note scrolls to the bottom of the container so the field is not hidden.
        etHint!!.setOnClickListener { v -> scroll!!.smoothScrollTo(0, scrollContainer!!.height) }
        // The default is the "not set" VPN row; edit mode may switch it after reading the stored
        // VPN.
        toggleVPNSetButton(false)
        val associatedAccount = intent
                ?.extras?.getSerializable("assAcc") as? AssociatedAccount
        // Edit mode is chosen only by the presence of a serializable "assAcc" extra on the intent.
        if (associatedAccount != null) {
            isUpdate = true
            assAcc = associatedAccount!!
            etUrl!!.setText(assAcc!!.ip)
            etPort!!.setText(assAcc!!.port)
            // Stored credentials are kept encoded and are decoded for display.
            // verifyUserNamePassword encodes them again before storing.
            etUserName!!.setText(AndroidDesUtil.decode(assAcc!!.loginName))
            etPwd!!.setText(AndroidDesUtil.decode(assAcc!!.password))
            etHint!!.setText(assAcc!!.desc)
            btnDelete.setVisibility(View.VISIBLE)
            titledLL.titleTv.text = getString(R.string.edit_ass_acc)
            throttleFirstClick(btnDelete) { DeleteAccountLambda(this@AddAssociatedAccountFragment, btnDelete).invoke(it) }
            // The stored VPN is looked up by the account's server id. Loading its values into the
            // fields means an unchanged VPN is saved again after login rather than deleted.
            val vpnInfoData = GarsaDexVPNUtils.getVPN(assAcc!!.getServerId(), getActivity() as Activity?)
            toggleVPNSetButton(vpnInfoData != null)
            urlVPN = vpnInfoData?.urlVPN
            userNameVPN = vpnInfoData?.userNameVPN
            pwVPN = vpnInfoData?.pwVPN
            spaCode = vpnInfoData?.spaCode
        } else {
            isUpdate = false
            titledLL.titleTv.text = getString(R.string.add_ass_acc)
        }
        return v
    }

    /**
     * Exactly one of the two VPN rows is visible: open shows the "set" row, and otherwise the "not
     * set" row.
     */
    private fun toggleVPNSetButton(open: Boolean) {
        if (open) {
            noSetVPNLL!!.visibility = View.GONE
            setVPNLL!!.visibility = View.VISIBLE
        } else {
            noSetVPNLL!!.visibility = View.VISIBLE
            setVPNLL!!.visibility = View.GONE
        }
    }

    @Override
    override fun onKeyBoardChange(isKeyBoardShow: Boolean, keyBoardHeight: Int) {
        super.onKeyBoardChange(isKeyBoardShow, keyBoardHeight)
        if (isKeyBoardShow) {
            val baseAct = activity as? CMPBaseActivity
            baseAct?.hideRobortButton()
            rlConver!!.visibility = View.GONE
            if (etHint!!.isFocused()) {
                scroll!!.smoothScrollTo(0, scrollContainer!!.height)
            }
        } else {
            (activity as? CMPBaseActivity)?.showRobortButton()
            val associatedAccount = intent
                    ?.extras?.getSerializable("assAcc") as? AssociatedAccount
            if (associatedAccount == null) {
                rlConver!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The page title is either the add or the edit title, depending on the mode chosen in
     * onCreateView.
     */
    override fun getScreenShotPageTitle(): String {
        return titledLL.titleTv.text.toString()
    }

    /**
     * The base class gets the first chance to consume back. Otherwise finish(false) runs, which
     * may ask before leaving.
     */
    override fun handlePhysicalBack(): Boolean {
        if (super.handlePhysicalBack()) {
            return true
        }
        finish(false)
        return true
    }

    private val isInfoChange: Boolean
        get() {
            val associatedAccount = intent
                    ?.extras?.getSerializable("assAcc") as? AssociatedAccount
            if (associatedAccount == null) {
                if (etUrl!!.text.toString() != null
                        || etPort!!.text.toString() != null
                        || etHint!!.text.toString() != null) {
                    return true
                }
            }
            val serverInfo = ServerInfoManager.getServerInfo(assAcc.pKey)
            if (serverInfo != null) {
                if (serverInfo!!.serverurl != etUrl!!.text.toString() + ":" + etPort!!.text.toString()) {
                    return true
                }
                if (serverInfo!!.hint != null && serverInfo!!.hint != etHint!!.text.toString()) {
                    return true
                }
                val vpnInfoData = GarsaDexVPNUtils.getVPN(serverInfo!!.serverID, getActivity() as Activity?)
                if (vpnInfoData != null) {
                    if (GarsaDexVPNUtils.isChange(urlVPN, userNameVPN, pwVPN, spaCode, vpnInfoData)) {
                        return true
                    }
                } else {
                    return urlVPN != null
                }
            }
            return false
        }

    /**
     * fromButton true skips the prompt, as after a save or a delete. The prompt appears only in
     * edit mode when isInfoChange reports a change. Closing notifies the root remove listener
     * inside PadMainActivity and finishes the activity otherwise.
     */
    internal fun finish(fromButton: Boolean) {
        val associatedAccount = intent
                ?.extras?.getSerializable("assAcc") as? AssociatedAccount
        if (isInfoChange && associatedAccount != null && !fromButton) {
            val clickButton = object : CMPDialogUtil.DilagOnClickButton {
                override fun buttonOnClick(dialog: Dialog, index: Int) {
                    // Index 1 is the "sure" button because of the order the titles are added
                    // below.
                    if (index == 1) {
                        if (activity is PadMainActivity) {
                            val removeNotifier = onRootRemoveNotifier
                            removeNotifier?.onRemove(0, 0, null)
                        } else {
                            if (activity != null) {
                                activity!!.finish()
                            }
                        }
                    }
                }

                override fun dismiss() {}
            }
            // The order matters: cancel goes in at index 0 and sure at index 1, which is what the
            // index == 1 check expects.
            var buttonTitle: List<String>? = null
            buttonTitle = ArrayList()
            val cancelButt = getActivity()!!.getString(R.string.common_cancel)
            buttonTitle.add(cancelButt)
            val sureButt = getActivity()!!.getString(R.string.common_sure)
            buttonTitle.add(sureButt)
            val cmpDialogEntity = CMPDialogEntity()
            cmpDialogEntity.message = getString(R.string.server_back_hint)
            cmpDialogEntity.buttonTitles = buttonTitle
            CMPDialogUtile.showAlertView(getActivity() as Activity?, cmpDialogEntity, clickButton)
        } else if (activity is PadMainActivity) {
            val removeNotifier = onRootRemoveNotifier
            removeNotifier?.onRemove(0, 0, null)
        } else {
            if (activity != null) activity!!.finish()
        }
    }

    @Override
    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Save is enabled only when host, port, name and password are all non-empty; the note is
     * optional. Whitespace-only text passes here, and verifyAccount's blank checks reject it
     * later.
     */
    private fun handleOk() {
        val allHaven = (etUrl!!.text.length != 0
                && etPort!!.text.length != 0
                && etUserName!!.text.length != 0
                && etPwd!!.text.length != 0)
        btnOK!!.setEnabled(allHaven)
    }

    /**
     * The checks run in order: host, port, name and password must not be blank, then the host
     * format is checked. The first failure shows a toast and returns before any dialog appears. A
     * host without a scheme is tried with both http and https.
     */
    internal fun verifyAccount(associatedAccount: AssociatedAccount) {
        if (associatedAccount.ip == null || associatedAccount.ip.isBlank()) {
            toast(R.string.server_no_address)
            return
        }
        if (associatedAccount.port == null || associatedAccount.port.isBlank()) {
            toast(R.string.server_no_port)
            return
        }
        if (associatedAccount.loginName == null || associatedAccount.loginName.isBlank()) {
            toast(R.string.server_hint_user_name)
            return
        }
        if (associatedAccount.password == null || associatedAccount.password.isBlank()) {
            toast(R.string.server_hint_user_pwd)
            return
        }
        if (!ServerCheckUtil.isIp(associatedAccount.ip)) {
            toast(R.string.server_url_format_error)
            return
        }
        if (dialog == null) {
            dialog = CMPDialogUtile.showProgressDialog(activity as Activity?)
        }
        if (dialog != null && !dialog!!.isShowing) {
            dialog!!.show()
        }
        if (associatedAccount.ip != null && !associatedAccount.ip.startsWith("http://") && associatedAccount.ip != null && !associatedAccount.ip.startsWith("https://")) {
            if (ServerCheckUtil.isIpV6(associatedAccount.ip)) {
                if (associatedAccount.ip != null && !associatedAccount.ip.startsWith("[")) {
                    associatedAccount.ip = "[" + associatedAccount.ip + "]"
                }
            }
            val ip = "http://" + associatedAccount.ip + ":" + associatedAccount.port
            val ip1 = "https://" + associatedAccount.ip + ":" + associatedAccount.port
            saveServerInfo(associatedAccount, isUpdate, ip, ip1)
            return
        }
        // A host that already has a scheme is sent as a single "host:port" URL.
        saveServerInfo(associatedAccount, isUpdate, associatedAccount.ip + ":" + associatedAccount.port)
    }

    /**
     * The check targets the stored server record keyed by assAcc.pKey and reuses its contextPath
     * when one exists. The result arrives in verifyResult. An error dismisses the progress dialog,
     * and success continues to the login step.
     */
    private fun saveServerInfo(associatedAccount: AssociatedAccount, isUpdate: Boolean, vararg urls: String) {
        val key = assAcc!!.pKey
        val params = ServerSiteCheckUtil.Params()
        params.context = getActivity()
        params.hint = associatedAccount.desc
        params.updateServerKey = key
        params.addType = "fromAssAccount"
        params.urls = urls
        val info = ServerInfoManager.getServerInfo(params.updateServerKey)
        if (info != null && info!!.contextPath != null) {
            params.contextPath = info!!.contextPath
        }
        params.verifyResult = object : ServerSiteCheckUtil.VerifyResult {
            @Override
            override fun onError(errorCode: Int, msg: String?) {
                if (dialog != null) {
                    safetyDismiss(dialog!!)
                }
                var notifyDialog: ZIPUpdateDialog? = null
                // Error code -1001 gets a cancelable dialog showing the code; any other error only
                // shows msg as a toast.
                if (-1001 == errorCode) {
                    if (activity != null) {
                        notifyDialog = ZIPUpdateDialog(activity as Activity, getString(if (-1001 == errorCode) R.string.common_service_error else R.string.common_net_error) + " [" + errorCode + "]", "", getString(R.string.common_sure))
                    }
                    notifyDialog?.setCancelable(true)
                    if (notifyDialog != null) {
                        notifyDialog.show(9994)
                    }
                } else {
                    toast(msg)
                }
            }

            @Override
            override fun onSuccess(addedServerRealm: ServerInfoRealmObject) {
                // The account takes the checked server's scheme, host and id, so login and storage
                // use the values the server check resolved.
                val serverID = addedServerRealm!!.serverInfo.serverID
                val name = addedServerRealm!!.serverInfo.host
                val scheme = addedServerRealm!!.serverInfo.scheme
                associatedAccount.setSchema(scheme)
                associatedAccount.ip = name
                // serverChange is set only when the server id differs from the one copied from
                // assAcc. serverIpChange is set on every success, so the server record is always
                // rewritten after login.
                if (associatedAccount.serverId != serverID) {
                    serverChange = true
                }
                serverIpChange = true
                addedServer = addedServerRealm
                associatedAccount.serverId = serverID
                associatedAccount.setFromAssAcc(true)
                verifyUserNamePassword(associatedAccount, isUpdate)

            }
        }
        ServerSiteCheckUtil.verifyServer(params)
    }

    /**
     * This re-checks the credentials and makes sure the progress dialog is showing. It builds the
     * login URL from schema, host, port and the checked server's version, which is an empty string
     * when unknown, plus the versioned login path.
     */
    private fun verifyUserNamePassword(associatedAccount: AssociatedAccount, isUpdate: Boolean) {
        if (associatedAccount.loginName == null || associatedAccount.loginName.isBlank()) {
            toast(R.string.server_hint_user_name)
            return
        }
        if (associatedAccount.password == null || associatedAccount.password.isBlank()) {
            toast(R.string.server_hint_user_pwd)
            return
        }
        if (dialog == null) {
            dialog = CMPDialogUtile.showProgressDialog(activity as Activity?)
        }
        if (dialog != null && !dialog!!.isShowing) {
            dialog!!.show()
        }
        var verson = ""
        if (addedServer != null && addedServer!!.serverInfo != null && addedServer!!.serverInfo.serverVersion != null) {
            verson = addedServer!!.serverInfo.serverVersion
        }
        var loginUrl = ServerInfoManager.getServerUrl(associatedAccount.schema, associatedAccount.ip, associatedAccount.port, verson)
        loginUrl += M3UrlUtile.getVersionedUrlPath(addedServer?.serverInfo, "/api/verification/login")
        val jsonParms = JSONObject()
        try {
            // The credentials are encoded in place on associatedAccount. These encoded values are
            // what is sent and what is later stored in the user info and the account. Each save
            // tap builds a new object, so each value is encoded once.
            associatedAccount.loginName = AndroidDesUtil.encode(associatedAccount.loginName)
            associatedAccount.password = AndroidDesUtil.encode(associatedAccount.password)
            jsonParms.put("name", associatedAccount.loginName)
            jsonParms.put("password", associatedAccount.password)
            jsonParms.put("client", "androidphone")
            jsonParms.put("deviceCode", DeviceUtils.getUuid(AppContext.getInstance()))
            jsonParms.put("timezone", DeviceUtils.getTimeZoneID())
        } catch (e: JSONException) {
            e.printStackTrace()
            LogUtils.e("拼接登录参数错误")
        }

        val jsonString = jsonParms.toString()
        // A val copy of loginUrl is captured for the callback, which stores it as the user's login
        // URL.
        val finalLoginUrl = loginUrl
        // The request is an async JSON POST with a 30000 timeout argument, and its outcome is
        // handled in the callbacks below.
        OkHttpRequestUtil.postAsync(loginUrl, jsonString, 30000, object : CMPStringHttpResponseHandler() {
            @Override
            override fun onSuccess(arg0: String) {
                val json = JSONObject(arg0)
                val code = json.optString("code")
                val message = json.optString("message")
                if ("200" != code) {
                    val jsonObject = JSONObject()
                    jsonObject.put("message", message)
                    onError(jsonObject)
                    return
                }
                if (isDetached() || activity == null || getActivity()!!.isDestroyed()) {
                    return
                }
                val jsonObj = JSONObject(arg0).getJSONObject("data")
                val data = GsonUtil.fromJson(jsonObj, ServerUserEntity::class.java)
                if (data == null || data!!.currentMember == null) {
                    val jsonObject = JSONObject()
                    jsonObject.put("message", "data error")
                    onError(jsonObject)
                    return
                }
                val currentMember = data!!.currentMember
                associatedAccount.setCompanyShortName(currentMember.accShortName)
                associatedAccount.setUserId(currentMember.id)
                // An existing user record for this server and member is updated if there is one;
                // otherwise a new one is created.
                val userInfo = CMPUserInfoManager.getUserInfoByServerIDAndUserId(associatedAccount.serverId, currentMember.id)
                        ?: UserInfo()
                userInfo.setStatisticId(data!!.statisticId)
                userInfo.setUserID(currentMember.id)
                userInfo.setUserName(currentMember.name)
                userInfo.setJessionId(data!!.ticket)
                userInfo.setAccountID(currentMember.accountId)
                userInfo.setDepartmentID(currentMember.departmentId)
                userInfo.setLevelID(currentMember.levelId)
                userInfo.setPostID(currentMember.postId)
                userInfo.setPasswordStrong(data!!.config.passwordStrong)
                userInfo.setPasswordOvertime(data!!.config.passwordOvertime)
                userInfo.setPasswordChangeForce(data!!.config.isPasswordChangeForce)
                userInfo.setDevBindingForce(data!!.config.isDevBindingForce)
                userInfo.setAccShortName(currentMember.accShortName)
                // The raw login response is stored as-is.
                userInfo.loginResult = arg0
                userInfo.setServerID(associatedAccount.getServerId())
                userInfo.setLoginUrl(finalLoginUrl)
                userInfo.setLoginName(associatedAccount.getLoginName())
                userInfo.setUserPassword(associatedAccount.getPassword())
                CMPUserInfoManager.setUserInfo(userInfo, false)
                // When assAcc already had a server key, the old record is merged with the newly
                // checked one, the old one is deleted and the merged one is saved. Otherwise the
                // checked server is saved directly.
                if (serverIpChange) {
                    if (assAcc!!.pKey != null) {
                        val oldInfo = ServerInfoManager.getServerInfo(assAcc!!.pKey)

                        if (oldInfo != null) {
                            oldInfo!!.hint = assAcc!!.desc
                        }
                        val updateServerRealm = ServerSiteCheckUtil.getUpdateServerInfo(oldInfo, addedServer?.serverInfo)
                        ServerInfoManager.deleteServerInfo(assAcc!!.pKey)
                        ServerInfoManager.setServerInfoByRealm(updateServerRealm.realmObj, false)
                    } else {
                        ServerInfoManager.setServerInfoByRealm(addedServer, false)
                    }
                }
                if (serverChange || userChange) {
                    associatedAccount.lastGetMessageTime = System.currentTimeMillis()
                }
                // The account record is modified or added according to isUpdate, and then message
                // polling is restarted.
                if (isUpdate) {
                    AssociatedAccountManager.modifyAssociatedAccount(associatedAccount)
                } else {
                    AssociatedAccountManager.addAssociatedAccountToCur(associatedAccount)
                }
                AccountMsgManager.startPollAssociatedMsg()
                if (dialog != null) {
                    safetyDismiss(dialog!!)
                }

                // After a 200 delay the VPN record is saved only when url, username and password
                // are all non-null, and deleted otherwise. It is keyed by bean's server id; bean
                // is this same account, whose server id was set by the server check. finish(true)
                // then closes without the prompt.
                delayThenRunOnUiThread(200, this@AddAssociatedAccountFragment) {
                    if (urlVPN != null && userNameVPN != null && pwVPN != null) {
                        GarsaDexVPNUtils.getInstance().saveVPN(bean!!.getServerId(), spaCode, urlVPN, userNameVPN, pwVPN, getActivity() as Activity?)
                    } else {
                        GarsaDexVPNUtils.getInstance().deleteVPN(bean!!.getServerId())
                    }
                    finish(true)
                }


            }

            @Override
            override fun onError(error: JSONObject?) {
                var messageState = 0
                try {
                    val info = JSONObject(error?.optString("message"))
                    messageState = Integer.parseInt(info.getString("code"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // && binds tighter than ||, so the nested messageState check alone is enough to
                // reach the binding branch.
                if (null != error && error.has("code") && error.optInt("code") == -3010 || -3010 == messageState) {
                    val cmpDialogEntity = CMPDialogEntity()
                    cmpDialogEntity.setTitle(getString(R.string.common_tip))
                    cmpDialogEntity.setMessage(getString(R.string.login_bindtip))
                    val buttonTitle = kotlin.collections.ArrayList<String>()
                    buttonTitle.add(getString(R.string.common_sure))
                    buttonTitle.add(getString(R.string.common_cancel))
                    cmpDialogEntity.setButtonTitles(buttonTitle)
                    val dialog = CMPDialogUtile.showAlertView(activity as Activity?, cmpDialogEntity, LoginBindAlertClick(activity, addedServer?.serverInfo, associatedAccount.loginName))
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    if (this@AddAssociatedAccountFragment.dialog != null) {
                        safetyDismiss(this@AddAssociatedAccountFragment.dialog!!)
                    }

                } else if (null != error && error.has("message")) {
                    var errorMessage: String = error!!.optString("message")
                    errorMessage = "" + errorMessage
                    // On API 24 and above the FROM_HTML_MODE_LEGACY overload is used; older
                    // devices use the one-argument form.
                    toast(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(errorMessage, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(errorMessage))
                    if (dialog != null) {
                        safetyDismiss(dialog!!)
                    }
                } else {
                    val errorMessage = resources.getString(R.string.login_fail)
                    toast(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(errorMessage, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(errorMessage))
                    if (dialog != null) {
                        safetyDismiss(dialog!!)
                    }
                }
            }
        })
    }

    @Override
    override fun onActivityResult(requestCodeArg: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCodeArg, resultCode, data)
        if (requestCodeArg == REQ_SCAN_CODE) {
            if (data != null && data!!.hasExtra("SCAN_RESULT")) {
                try {
                    val result = data!!.getStringExtra("SCAN_RESULT")
                    val jsonObject = JSONObject(result)
                    if (!jsonObject.has("host")) {
                        toast(R.string.server_scan_err)
                        return
                    }
                    if (!jsonObject.has("port")) {
                        toast(R.string.server_scan_err)
                        return
                    }
                    val host = jsonObject.getString("host")
                    val port = jsonObject.getString("port")
                    val hint = jsonObject.optString("note")
                    etUrl!!.setText(host)
                    etUrl!!.setSelection(host.length)
                    etPort!!.setText(port)
                    if (TextUtils.isEmpty(hint)) {
                        etHint!!.setText("")
                    } else {
                        etHint!!.setText(hint)
                    }
                } catch (e: Exception) {
                    toast(R.string.server_scan_err)
                }

            }
        } else if (requestCodeArg == 1002 && resultCode == 1002) {
            if (data != null) {
                urlVPN = data.getStringExtra("url")
                userNameVPN = data.getStringExtra("username")
                pwVPN = data.getStringExtra("pw")
                spaCode = data.getStringExtra("spa")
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

    companion object {
        /**
         * Request code for the scanner; it is distinct from the VPN screen's 1002.
         */
        private val REQ_SCAN_CODE = 1000
    }
}

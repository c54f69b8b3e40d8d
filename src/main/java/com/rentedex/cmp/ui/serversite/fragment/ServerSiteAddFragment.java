/*
 * Runs the screen for adding or editing a server address, port and note, with optional VPN
 * settings attached. The operation type and server id come from the fragment arguments set by
 * newInstance, and onCreateView uses them to fill the fields and the VPN toggle in edit mode.
 * Saving first calls bindVPN with the VPN fields held here. Only when that succeeds, or reports
 * that no VPN is configured, is the address passed to the host activity through
 * ServerSiteOperatListener. The host must implement that listener, and QR scans and the VPN setup
 * screen return their data through onActivityResult.
 */
package com.rentedex.cmp.ui.serversite.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.KeyboardShowListener;
import com.rentedex.cmp.common.utils.ServerCheckUtil;
import com.rentedex.cmp.common.utils.SharedPreferencesUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.libCommonTitle.TitledLinearLayout;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.entity.VPNInfoData;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.m3_base.view.DiffuseView;
import com.rentedex.cmp.plugins.barcode.HmsScanActivity;
import com.rentedex.cmp.ui.VPNAddActivity;
import com.rentedex.cmp.ui.main.pm.PMLoginUtil;
import com.rentedex.cmp.ui.serversite.listener.ServerSiteOperatListener;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;
import com.rentedex.cmp.view.ClearAbleEditText;
import com.rentedex.cmp.vpn.M3VPNContract;
import com.rentedex.cmp.vpn.GarsaDexVPNUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * The save, delete, scan and both VPN entries all route through the single onClick switch, keyed
 * on view id.
 */
public class ServerSiteAddFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument key for the operation type; its value is one of the two constants below and selects
     * add or edit behavior throughout.
     */
    public static final String C_sServerSite_OPR_TYPE = "operatType";
    public static final String C_sServerSite_OPR_TYPE_ADD = "operatType_add";
    public static final String C_sServerSite_OPR_TYPE_EDITE = "operatType_edite";
    /**
     * Argument key for the id used with ServerInfoManager.getServerInfo in edit mode and passed to
     * deleteServerInfo.
     */
    public static final String C_sServerSite_ORG_ServerID = "serverID";
    /**
     * Request code for the scan screen; onActivityResult parses SCAN_RESULT only for this code.
     */
    private static final int REQUEST_CODE_QRCODE = 1000;
    /**
     * The VPN result is accepted only when both requestCode and resultCode equal this same value.
     */
    private static final int REQUEST_CODE_VPN_SETTING = 1002;
    private ClearAbleEditText etUrl;
    private ClearAbleEditText etPort;
    private ClearAbleEditText etHint;
    /**
     * Inputs captured on save with every space removed; url is read back later by the VPN
     * callback.
     */
    String url, port, hint;
    private Button btnOK, btnDelete;
    private ServerSiteOperatListener mListener;
    /**
     * Defaults to add, but onCreate overwrites it from the arguments, so a missing key yields null
     * and neither the add nor the edit branches match.
     */
    private String operatType = C_sServerSite_OPR_TYPE_ADD;
    private String serverID = "";
    private DiffuseView mDiffuseView;
    private LinearLayout setVPNLL;//已设置VPN
    private LinearLayout noSetVPNLL;//未设置VPN
    /**
     * VPN settings for this screen; null until loaded in edit mode or returned by the VPN screen,
     * and handed as they are to bindVPN and VPNAddActivity.
     */
    String urlVPN;
    String userNameVPN;
    String pwVPN;
    String spaCode;
    /**
     * Scan entry, hidden in edit mode and while the keyboard is shown.
     */
    private RelativeLayout rlConver;
    /**
     * Last keyboard-visible state from KeyboardShowListener, applied again in onAttach.
     */
    private boolean notShowDiff;

    /**
     * Stores type and id in the arguments Bundle so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static ServerSiteAddFragment newInstance(String type, String serverID) {
        ServerSiteAddFragment fragment = new ServerSiteAddFragment();
        Bundle args = new Bundle();
        args.putString(C_sServerSite_OPR_TYPE, type);
        args.putString(C_sServerSite_ORG_ServerID, serverID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            operatType = getArguments().getString(C_sServerSite_OPR_TYPE);
            serverID = getArguments().getString(C_sServerSite_ORG_ServerID);
        }
    }

    private boolean isInfoChange() {
        // Nothing is trimmed here, so even whitespace-only text in any of the three fields counts
        // as unsaved input.
        boolean etUrlChange=C_sServerSite_OPR_TYPE_ADD.equals(operatType)&&(etUrl.getText().toString() != null &&!etUrl.getText().toString().isEmpty() ||etPort.getText().toString() != null &&!etPort.getText().toString().isEmpty() || etHint.getText().toString() != null && !etHint.getText().toString().isEmpty());
        if(etUrlChange){
            return true;
        }
        boolean vpnChange=C_sServerSite_OPR_TYPE_ADD.equals(operatType) && GarsaDexVPNUtils.getInstance().isSetVPN();
        if(vpnChange){
           return true;
        }
        // Without a stored record there is nothing to compare, so no prompt is shown.
        ServerInfo serverInfo = ServerInfoManager.getServerInfo(serverID);
        if(null==serverInfo){
            return false;
        }
        // The note counts as changed only when the stored note is non-null; with a null stored
        // note, the typed note text is ignored by this check.
        boolean isEditServerInfoChange=C_sServerSite_OPR_TYPE_EDITE.equals(operatType) && (!serverInfo.getServerurl().equals((etUrl.getText().toString()+":"+etPort.getText().toString()))|| (serverInfo.getHint()!= null&&!serverInfo.getHint().equals(etHint.getText().toString())));
        if(isEditServerInfoChange){
            return true;
        }
        boolean isEditServerVPNInfoChange;
        VPNInfoData curInfo = GarsaDexVPNUtils.getInstance().getVPN(serverInfo.getServerID(), getActivity());
        // With no saved VPN entry, any VPN url chosen in this session counts as an edit-mode
        // change.
        if(null==curInfo){
            isEditServerVPNInfoChange=C_sServerSite_OPR_TYPE_EDITE.equals(operatType) &&urlVPN!=null;
            return isEditServerVPNInfoChange;
        }
        // Otherwise the field-by-field comparison is delegated to GarsaDexVPNUtils.isChange.
        isEditServerVPNInfoChange=C_sServerSite_OPR_TYPE_EDITE.equals(operatType) &&GarsaDexVPNUtils.isChange(urlVPN, userNameVPN,pwVPN, spaCode, curInfo);
        return isEditServerVPNInfoChange;
    }
    /**
     * Inflates the form and wires the back button, text watchers, clicks and keyboard listener. In
     * edit mode it also fills the fields and VPN state from the stored record.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_server_add, container, false);
        TitledLinearLayout titledLinearLayout=(TitledLinearLayout) view;
        // Does nothing once the host listener is cleared; otherwise it confirms first only when
        // isInfoChange reports edits.
        titledLinearLayout.getBackLL().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    if(isInfoChange()){
                        //退出提示
                        CMPDialogUtil.DilagOnClickButton buttonOnClick = new CMPDialogUtil.DilagOnClickButton() {
                            @Override
                            public void buttonOnClick(Dialog dialog, int index) {
                                // Index 1 is the confirm button, added second below; index 0
                                // cancels and leaves the screen open.
                                if (index == 1) {
                                    mListener.back();
                                }
                            }
                            @Override
                            public void dismiss() {
                            }
                        };
                        List<String> buttons = new ArrayList<>();
                        buttons.add(getActivity().getString(R.string.common_cancel));
                        buttons.add(getActivity().getString(R.string.common_sure));
                        CMPDialogEntity dialogData = new CMPDialogEntity();
                        dialogData.setMessage(getString(R.string.server_back_hint));
                        dialogData.setButtonTitles(buttons);
                        CMPDialogUtile.showAlertView(getActivity(), dialogData, buttonOnClick);
                    }else {
                        mListener.back();
                    }
                }
            }
        });
        titledLinearLayout.getTitleTv().setText(R.string.server_add_title);
        etUrl = view.findViewById(R.id.et_server_set_url);
        etPort = view.findViewById(R.id.et_server_set_port);
        etHint = view.findViewById(R.id.et_server_set_hint);
        btnOK = view.findViewById(R.id.btn_server_set_save);
        // The shared button drawable is tinted with the theme color before use as the save
        // background.
        Drawable dr =getResources().getDrawable(R.drawable.btn_login);
        titledLinearLayout.setDefTextColor(getResources().getColor(R.color.theme_bgc));
        dr.setColorFilter(getResources().getColor(R.color.theme_bgc), PorterDuff.Mode.SRC_ATOP);
        btnOK.setBackground(dr);
        btnDelete = view.findViewById(R.id.btn_server_set_delete);
        rlConver =  view.findViewById(R.id.rl_conver_right);
        // Save stays enabled only while both url and port hold non-blank text; the port watcher
        // repeats the same check.
        etUrl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etUrl.getText().toString().trim().isEmpty() || etPort.getText().toString().trim().isEmpty()) {
                    btnOK.setEnabled(false);
                } else {
                    btnOK.setEnabled(true);
                }
            }
        });
        etPort.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etUrl.getText().toString().trim().isEmpty() || etPort.getText().toString().trim().isEmpty()) {
                    btnOK.setEnabled(false);
                } else {
                    btnOK.setEnabled(true);
                }
            }
        });
        // Save goes through the long variant and delete and scan through the regular one; all
        // three end up in onClick.
        AndroidUtil.throttleFirstClickLong(btnOK, this);
        AndroidUtil.throttleFirstClick(btnDelete, this);
        AndroidUtil.throttleFirstClick(rlConver, this);

        // Both VPN entries sit inside the advance_set layout and start in the not-set state until
        // edit-mode data says otherwise.
        noSetVPNLL = view.findViewById(R.id.advance_set).findViewById(R.id.btn_vpn_not_set);
        setVPNLL = view.findViewById(R.id.advance_set).findViewById(R.id.btn_vpn_is_set);
        toggleVPNSetButton(false);

        // Edit mode retitles the screen, hides scan, and prefills from the stored record if one
        // exists.
        if (C_sServerSite_OPR_TYPE_EDITE.equals(operatType)) {
            titledLinearLayout.getTitleTv().setText(R.string.server_edit_title);
            rlConver.setVisibility(View.GONE);
            ServerInfo serverInfo = ServerInfoManager.getServerInfo(serverID);
            // A saved VPN entry copies its four values into the fields used by save and by
            // isInfoChange.
            if (serverInfo != null) {
                //获取当前服务器的VPN配置信息
                VPNInfoData curInfo = GarsaDexVPNUtils.getInstance().getVPN(serverInfo.getServerID(), getActivity());
                if (curInfo != null) {
                    //有数据，点亮VPN
                    urlVPN = curInfo.urlVPN;
                    userNameVPN = curInfo.userNameVPN;
                    pwVPN = curInfo.pwVPN;
                    spaCode = curInfo.spaCode;
                    toggleVPNSetButton(true);
                } else {
                    //置灰VPN
                    toggleVPNSetButton(false);
                }
                // The URL field gets scheme plus host and the port goes separately, the same split
                // that isInfoChange joins again with ":".
                btnDelete.setVisibility(View.VISIBLE);
                String theUrl = serverInfo.getHost();
                etUrl.setText(serverInfo.getScheme() + "://" + theUrl);
                etPort.setText(serverInfo.getPort() + "");
                etHint.setText(serverInfo.getHint() != null ? serverInfo.getHint() : "");
            }
        }
        mDiffuseView = view.findViewById(R.id.diffuseView);
        mDiffuseView.setColor(getResources().getColor(R.color.theme_bgc));
        mDiffuseView.setCoreColor(getResources().getColor(R.color.theme_bgc));
        mDiffuseView.start();
        // The keyboard state is recorded even while detached, so onAttach can reapply it. The scan
        // entry hides when the keyboard shows and returns when it hides, except in edit mode.
        KeyboardShowListener.assistRoot(view).setListener((b,offset)-> {
            notShowDiff = b;
            if(mListener == null){
                return;
            }
            if (b) {
                rlConver.setVisibility(View.GONE);
            } else if (!C_sServerSite_OPR_TYPE_EDITE.equals(operatType)) {
                rlConver.setVisibility(View.VISIBLE);
            }
        });
        // Sets the initial state for the add case, where no watcher has fired yet; with both
        // fields empty, save starts disabled.
        if (etUrl.getText().toString().trim().isEmpty() || etPort.getText().toString().trim().isEmpty()) {
            btnOK.setEnabled(false);
        } else {
            btnOK.setEnabled(true);
        }
        // Both VPN states open the same setup screen through onClick.
        noSetVPNLL.setOnClickListener(this);
        setVPNLL.setOnClickListener(this);
        return view;
    }

    final void checkAndSaveServer(String url, String port, String hint) {
        if (mListener != null) {
            final String[] tempUrl = {url};
            if (tempUrl[0].startsWith("http://") || tempUrl[0].startsWith("https://")) {
                mListener.saveServerInfo(hint, tempUrl[0] + ":" + port);
            } else {
                if (ServerCheckUtil.isIpV6(tempUrl[0]) && !tempUrl[0].startsWith("[")) {
                    tempUrl[0] = "[" + tempUrl[0] + "]";//加英文标点 “ [ ] ”
                }
                String httpUrl = "http://" + tempUrl[0] + ":" + port;
                String httpsUrl = "https://" + tempUrl[0] + ":" + port;
                mListener.saveServerInfo(hint, httpUrl, httpsUrl);
            }
        }
    }

    /**
     * The host must implement ServerSiteOperatListener or attaching throws. rlConver is null
     * before the first onCreateView; on later attaches, the keyboard state is reapplied, hiding
     * scan only in portrait with the keyboard shown.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ServerSiteOperatListener) {
            mListener = (ServerSiteOperatListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ServerSiteOperatListener");
        }
        if(rlConver == null) {
            return;
        }
        if (notShowDiff&&getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rlConver.setVisibility(View.GONE);
        } else if (!C_sServerSite_OPR_TYPE_EDITE.equals(operatType)) {
            rlConver.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Clearing the listener makes later back, save and delete callbacks skip their work.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener = null;
    }

    /**
     * Save runs validation, records the port flag, binds the VPN and then saves. Delete, scan and
     * the VPN entries each open a dialog or screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_server_set_save:
                // Spaces are removed everywhere, not only at the ends, so "a .com" becomes
                // "a.com"; the note loses its spaces too.
                url = etUrl.getText().toString().replace(" ", "");//空格处理
                port = etPort.getText().toString().replace(" ", "");//空格处理
                hint = etHint.getText().toString().replace(" ", "");//空格处理

                if (TextUtils.isEmpty(url)) {
                    ToastCommonUtil.showToast(getString(R.string.server_no_address));
                    return;
                }
                if (TextUtils.isEmpty(port)) {
                    ToastCommonUtil.showToast(getString(R.string.server_no_port));
                    return;
                }
                // There is no scheme check before this, so whatever isIp rejects stops the save
                // with a format error.
                boolean isip = ServerCheckUtil.isIp(url);
                if (!isip) {
                    ToastCommonUtil.showToast(getString(R.string.server_url_format_error));
                    return;
                }

                //端口小于8000时标记为危险端口
                int portv;
                // Only parseability is checked: "abc" stops with a format error, while a value
                // such as 70000 parses and continues.
                try {
                    portv = Integer.parseInt(port);
                } catch (NumberFormatException e) {
                    ToastCommonUtil.showToast(getString(R.string.server_url_format_error));
                    return;
                }
                // The flag is reset to false on every save and set true below 8000, so port 443
                // gives true and 8080 gives false. It is written before the VPN step, so it
                // persists even if saving later fails.
                SharedPreferencesUtils spu = new SharedPreferencesUtils(getActivity(), "dangerous_port");
                spu.putBooleanValue("dangerous_port", false);
                if (portv < 8000) {
                    spu.putBooleanValue("dangerous_port", true);
                }

                // A one-slot holder lets all three callbacks share the progress dialog created in
                // onPreShowDialog; it is new on every tap. bindVPN runs first, and the server is
                // saved only from its result callback.
                Dialog[] dialogs = new Dialog[1];
                //先加vpn
                GarsaDexVPNUtils.getInstance().bindVPN(spaCode, urlVPN, userNameVPN, pwVPN, new M3VPNContract.M3SFAuthResultListener() {
                    @Override
                    public void onAuthResultCallback(boolean b, long errcode, String url, String errorstr) {
                        // Results are posted to the main thread. The dialog is dismissed before
                        // the activity check, so it closes even after the fragment detaches.
                        new Handler(Looper.getMainLooper()).post(()->{
                            //防止崩溃
                            AndroidKt.safetyDismiss(dialogs[0]);
                            if (getActivity() == null) {
                                return;
                            }
                            if (b) {
                                // ServerSiteAddFragment.this.url is needed because the callback
                                // parameter url shadows the field and carries the result message.
                                checkAndSaveServer(ServerSiteAddFragment.this.url, port, hint);
                            } else if (M3VPNContract.CODE_NO_VPN == errcode) {
                                // A no-VPN result still saves the server.
                                checkAndSaveServer(ServerSiteAddFragment.this.url, port, hint);
                            } else if (75500000 == errcode || 2001 == errcode) {
                                // For these two codes, a dialog shows the callback message, and
                                // its button reopens the VPN setup screen with the current values.
                                CMPDialogEntity cmpDialog = new CMPDialogEntity();
                                cmpDialog.setTitle(getActivity().getResources().getString(R.string.vpn_login_failed_title));
                                cmpDialog.setMessage(url);
                                cmpDialog.setButtonTitles(Collections.singletonList(getActivity().getResources().getString(R.string.vpn_dialog_set)));
                                getActivity().runOnUiThread(()->{
                                    CMPDialogUtile.showAlertView(getActivity(), cmpDialog,  new CMPDialogUtil.DilagOnClickButton(){
                                        @Override
                                        public void buttonOnClick(Dialog dialog, int index) {
                                            VPNAddActivity.openVPNAddActivityForFragment(ServerSiteAddFragment.this, urlVPN, userNameVPN, pwVPN, spaCode);
                                        }
                                    });
                                });

                            } else {
                                // Any other failure only toasts the callback message; nothing is
                                // saved.
                                ToastCommonUtil.showToast(url);
                            }
                        });
                    }

                    // A progress step closes the login dialog and hands the step to needProgress,
                    // provided the fragment is still attached.
                    @Override
                    public void onAuthProgress(int cn, long code, String targetUrl, String token) {
                        new Handler(Looper.getMainLooper()).post(()->{
                            AndroidKt.safetyDismiss(dialogs[0]);
                            if (getActivity() == null) {
                                return;
                            }
                            GarsaDexVPNUtils.getInstance().needProgress(cn, targetUrl, getActivity());
                        });
                    }

                    @Override
                    public void onPreShowDialog(boolean show) {
                        // Creates the progress dialog at most once per save tap, however often
                        // show is requested.
                        if (show && dialogs[0] == null) {
                            dialogs[0] = CMPDialogUtile.showProgressDialog(getActivity(), getResources().getString(R.string.vpn_login_hint), true);
                        }
                    }
                });
                break;
            // Delete asks for confirmation first; see showConfDailog.
            case R.id.btn_server_set_delete:
                //删除当前配置
                showConfDailog();
                break;
            case R.id.rl_conver_right:
               // The scan screen is opened for a result with REQUEST_CODE_QRCODE, so
               // onActivityResult receives it.
               HmsScanActivity.openHmsScan(this,null,null,null,REQUEST_CODE_QRCODE);
                break;
            // Both entries open the VPN screen prefilled with the current values, whether set or
            // not.
            case R.id.btn_vpn_not_set:
            case R.id.btn_vpn_is_set:
                //进入VPN 添加页面
                VPNAddActivity.openVPNAddActivityForFragment(this, urlVPN, userNameVPN, pwVPN, spaCode);
                break;
        }
    }




    /**
     * Handles two results: scans, which fill the form or save directly, and the VPN setup screen,
     * which replaces the VPN fields.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
         if (requestCode == REQUEST_CODE_QRCODE) {
            if (data != null && data.hasExtra("SCAN_RESULT")) {
                try {
                    String qrResult = data.getStringExtra("SCAN_RESULT");
                    JSONObject json = new JSONObject(qrResult);
                    if (!json.has("host")) {
                        // 无效的二维码
                        ToastCommonUtil.showToast(getString(R.string.server_scan_err));
                        return;
                    }
                    if (!json.has("port")) {
                        // 无效的二维码
                        ToastCommonUtil.showToast(getString(R.string.server_scan_err));
                        return;
                    }

                    String scannedUrl = json.getString("host");
                    String scannedPort = json.getString("port");
                    String scannedSiteName = json.optString("note");

                    // Codes recognized by isPMQrCode are saved at once as host:port, skipping the
                    // form, validation and VPN binding.
                    if (PMLoginUtil.getInstance().isPMQrCode(scannedUrl + ":" + scannedPort, json)) {
                        mListener.saveServerInfo(scannedSiteName, scannedUrl + ":" + scannedPort);
                        return;
                    }

                    // setText triggers the watchers, so save becomes enabled when both values are
                    // non-blank.
                    etUrl.setText(scannedUrl);
                    etPort.setText(scannedPort + "");
                    if (!TextUtils.isEmpty(scannedSiteName)) {
                        etHint.setText(scannedSiteName);//备注为空时不设置为空
                    }
                } catch (Exception e) {
                    ToastCommonUtil.showToast(getString(R.string.server_scan_err));
                }
            }
        } else if (requestCode == REQUEST_CODE_VPN_SETTING) {
            //提交vpn 配置
            if (resultCode != REQUEST_CODE_VPN_SETTING) {
                return;
            }
            // A result without data clears all four VPN values and shows the not-set entry; with
            // data, the returned values replace them.
            if (data != null) {
                urlVPN = data.getStringExtra("url");
                userNameVPN = data.getStringExtra("username");
                pwVPN = data.getStringExtra("pw");
                spaCode = data.getStringExtra("spa");
                toggleVPNSetButton(true);
            } else {
                urlVPN = null;
                userNameVPN = null;
                pwVPN = null;
                spaCode = null;
                toggleVPNSetButton(false);
            }
        }
    }

    /**
     * Shows exactly one of the two VPN entries, matching whether VPN values are currently held.
     */
    private void toggleVPNSetButton(boolean isSet) {
        if (isSet) {
            noSetVPNLL.setVisibility(View.GONE);
            setVPNLL.setVisibility(View.VISIBLE);
        } else {
            noSetVPNLL.setVisibility(View.VISIBLE);
            setVPNLL.setVisibility(View.GONE);
        }
    }


    //删除确认弹窗
    private void showConfDailog() {
        // Asks before deleting the current server. Index 1 is the confirm button, and deletion
        // runs only while the host listener is still set.
        List<String> buttons = new ArrayList<>();
        buttons.add(getActivity().getString(R.string.common_cancel));
        buttons.add(getActivity().getString(R.string.common_sure));
        CMPDialogEntity dialogData = new CMPDialogEntity();
        dialogData.setTitle(getActivity().getString(R.string.common_confirm));
        dialogData.setButtonTitles(buttons);
        dialogData.setMessage(getActivity().getString(R.string.server_delete_message));
        CMPDialogUtile.showAlertView(getActivity(), dialogData, new CMPDialogUtil.DilagOnClickButton() {
            @Override
            public void buttonOnClick(Dialog dialog, int index) {
                if (index == 1) {
                    if (mListener != null) {
                        mListener.deleteServerInfo(serverID);
                    }
                }

            }

            @Override
            public void dismiss() {
            }
        });
    }
}

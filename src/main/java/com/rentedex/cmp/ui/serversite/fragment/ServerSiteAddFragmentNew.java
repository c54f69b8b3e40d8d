/*
 * Shows a form for adding or editing a server address (host, port and note) with an optional VPN
 * setting, and hands the result to the host activity through ServerSiteOperatListener. Arguments
 * from newInstance choose add or edit mode and can send the user straight to a QR scan. The scan's
 * JSON result either fills the form or is saved at once. Saving strips spaces, validates the host
 * and port, records whether the port is below 8000, then binds the VPN fields and saves the server
 * once the bind succeeds or reports no VPN. The VPN fields live in this fragment and come from
 * stored data in edit mode or from the VPN screen's result.
 */
package com.rentedex.cmp.ui.serversite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.ServerCheckUtil;
import com.rentedex.cmp.common.utils.SharedPreferencesUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.entity.VPNInfoData;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.plugins.barcode.HmsScanActivity;
import com.rentedex.cmp.ui.LoginActivity;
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
 * Implements the click listener itself, so the save, delete, scan and both VPN rows share one
 * onClick that switches on the view id.
 */
public class ServerSiteAddFragmentNew extends Fragment implements View.OnClickListener {

    /**
     * Starts in add mode; onCreate overwrites it from the arguments, and Bundle.getString yields
     * null there when the key is absent.
     */
    private String operatType = C_sServerSite_OPR_TYPE_ADD;
    /**
     * Set in onAttach(Context) and cleared in onDetach; the dialog and VPN callbacks check it for
     * null before calling it.
     */
    ServerSiteOperatListener mListener;
    public static final String C_sServerSite_OPR_TYPE = "operatType";
    public static final String C_sServerSite_ORG_ServerID = "serverID";
    /**
     * Stored as the string "1" or "0" rather than a boolean, and always compared as
     * "1".equals(...), so a null value counts as no scan.
     */
    public static final String C_sServerSite_toScan = "toScan";//0 不用扫描 1去扫描
    public static final String C_sServerSite_OPR_TYPE_ADD = "operatType_add";
    public static final String C_sServerSite_OPR_TYPE_EDITE = "operatType_edite";

    /**
     * Form values with spaces removed, set just before VPN binding and read again inside the
     * binding callback to save the server.
     */
    String url;
    String port;
    String hint;

    /**
     * VPN settings passed to and from the VPN screen; all four are null when no VPN is set, and
     * saving binds whatever they hold.
     */
    String urlVPN;
    String userNameVPN;
    String pwVPN;

    String spaCode;

    private ClearAbleEditText etUrl;

    private ClearAbleEditText etPort;
    private ClearAbleEditText etHint;
    private Button btnOK;

    private LinearLayout setVPNLL;
    private LinearLayout noSetVPNLL;


    /**
     * Id of the server being edited; used to look up the stored info, the stored VPN and the
     * delete target.
     */
    private String serverID = "";
    private String toScan = "";


    /**
     * Packs mode, server id and scan flag into the arguments bundle, which the fragment keeps
     * across recreation; isShowScan true becomes "1", false becomes "0".
     */
    public static ServerSiteAddFragmentNew newInstance(String operatType, String serverID, boolean isShowScan) {
        ServerSiteAddFragmentNew fragment = new ServerSiteAddFragmentNew();
        Bundle args = new Bundle();
        args.putString(C_sServerSite_OPR_TYPE, operatType);
        args.putString(C_sServerSite_ORG_ServerID, serverID);
        args.putString(C_sServerSite_toScan, isShowScan ? "1" : "0");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            operatType = getArguments().getString(C_sServerSite_OPR_TYPE);
            serverID = getArguments().getString(C_sServerSite_ORG_ServerID);
            toScan = getArguments().getString(C_sServerSite_toScan);
        }
    }


    /**
     * When the scan flag is "1", opens the scanner with request code 1000 as soon as the fragment
     * attaches. onActivityResult sets the flag to "0" once a scan returns data, so a later attach
     * does not scan again.
     */
    @Override
    public void onAttach(Activity activity) {
        if ("1".equals(getArguments().getString(C_sServerSite_toScan))) {
            HmsScanActivity.openHmsScan(this, null, null, null, 1000);
        }
        super.onAttach(activity);
    }


    /**
     * Decides whether leaving needs a confirm dialog and returns true at the first hit. It checks
     * add mode with any non-empty field, then add mode with a VPN already set on the helper. In
     * edit mode it checks a changed address or note, then a changed VPN. The edit checks are
     * skipped when no stored server matches serverID.
     */
    private boolean isInfoChange() {


        boolean isAdd = C_sServerSite_OPR_TYPE_ADD.equals(operatType)
                && ((etUrl.getText().toString() != null && !etUrl.getText().toString().isEmpty())
                || (etPort.getText().toString() != null && !etPort.getText().toString().isEmpty())
                || (etHint.getText().toString() != null && !etHint.getText().toString().isEmpty()));

        if (isAdd) {
            return true;
        }

        boolean isInfoChange = C_sServerSite_OPR_TYPE_ADD.equals(operatType)
                && GarsaDexVPNUtils.getInstance().isSetVPN();

        if (isInfoChange) {
            return true;
        }

        ServerInfo serverInfo = ServerInfoManager.getServerInfo(serverID);
        if (serverInfo != null) {
            boolean isEditeChange = C_sServerSite_OPR_TYPE_EDITE.equals(operatType)
                    && (!serverInfo.getServerurl().equals(etUrl.getText().toString() + ":" + etPort.getText().toString())
                    || (serverInfo.getHint() != null && !serverInfo.getHint().equals(etHint.getText().toString())));

            if (isEditeChange) {
                return true;
            }

            // A stored VPN is compared with the four current fields through isChange; without one,
            // any VPN url set in this fragment counts as a change.
            VPNInfoData vpn = GarsaDexVPNUtils.getInstance().getVPN(serverInfo.getServerID(), getActivity());
            if (vpn != null) {
                isEditeChange = C_sServerSite_OPR_TYPE_EDITE.equals(operatType) && GarsaDexVPNUtils.isChange(urlVPN, userNameVPN, pwVPN, spaCode, vpn);
            } else {
                isEditeChange = C_sServerSite_OPR_TYPE_EDITE.equals(operatType) && urlVPN != null;
            }

            if (isEditeChange) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_server_add_new, container, false);
        AndroidUtil.throttleFirstClick(rootView.findViewById(R.id.img_scan_add), this);
        // In scan-first mode the form stays hidden until onActivityResult makes it visible after a
        // scan returns data.
        if ("1".equals(toScan)) {
            rootView.setVisibility(View.GONE);
        }
        ((ImageView) rootView.findViewById(R.id.cancel)).setColorFilter(getResources().getColor(R.color.cont_fc));
        // Backs out at once when nothing changed; otherwise it asks first, and only the second
        // button (index 1, confirm) calls back().
        rootView.findViewById(R.id.cancel).setOnClickListener(v -> {
            if (mListener != null) {
                if (isInfoChange()) {
                    CMPDialogUtil.DilagOnClickButton listener = new CMPDialogUtil.DilagOnClickButton() {
                        @Override
                        public void buttonOnClick(Dialog dialog, int index) {
                            if (index == 1 && mListener != null) {
                                mListener.back();
                            }
                        }
                    };
                    List<String> listStr = new ArrayList<String>();
                    listStr.add(getActivity().getString(R.string.common_cancel));
                    listStr.add(getActivity().getString(R.string.common_sure));

                    CMPDialogEntity cmpDialogEntity = new CMPDialogEntity();
                    cmpDialogEntity.setMessage(getString(R.string.server_back_hint));
                    cmpDialogEntity.setButtonTitles(listStr);
                    CMPDialogUtile.showAlertView(getActivity(), cmpDialogEntity, listener);
                } else {
                    mListener.back();
                }
            }
        });

        etUrl = (ClearAbleEditText) rootView.findViewById(R.id.et_server_set_url);
        etPort = (ClearAbleEditText) rootView.findViewById(R.id.et_server_set_port);

        // Prefills host and port from the preset address only while no server is stored.
        // Uri.getPort gives -1 for an address without a port, so the port field then reads "-1",
        // and parse exceptions are ignored.
        if (!LoginActivity.PRESET_SERVER_ADDR.isEmpty() && ServerInfoManager.getServerInfoList().size() == 0) {
            try {
                Uri uri = Uri.parse(LoginActivity.PRESET_SERVER_ADDR);
                etUrl.setText(uri.getHost());
                etPort.setText(uri.getPort() + "");
            } catch (Exception ignore) {
            }
        }

        etHint = (ClearAbleEditText) rootView.findViewById(R.id.et_server_set_hint);
        btnOK = rootView.findViewById(R.id.btn_server_set_save);
        // Tints the save button background with the theme color; the delete button in edit mode
        // gets the error color the same way.
        Drawable drawable = getResources().getDrawable(R.drawable.btn_login);
        drawable.setColorFilter(getResources().getColor(R.color.theme_bgc), PorterDuff.Mode.SRC_ATOP);
        btnOK.setBackground(drawable);
        ((ImageView) rootView.findViewById(R.id.scan_img)).setColorFilter(getResources().getColor(R.color.theme_bgc));
        AndroidUtil.throttleFirstClick(btnOK, this);

        View advanceSet = rootView.findViewById(R.id.advance_set);

        noSetVPNLL = advanceSet.findViewById(R.id.btn_vpn_not_set);
        setVPNLL = advanceSet.findViewById(R.id.btn_vpn_is_set);

        // Starts with the not-set VPN row shown; edit mode switches to the set row when a stored
        // VPN exists.
        toggleVPNSetButton(false);

        if (C_sServerSite_OPR_TYPE_EDITE.equals(operatType)) {
            ((TextView)rootView.findViewById(R.id.server_site_title)).setText(R.string.server_edit_title);
            // This local is the delete button, which becomes visible and clickable only in edit
            // mode.
            Button btnOK = (Button) rootView.findViewById(R.id.btn_server_set_delete);
            btnOK.setVisibility(View.VISIBLE);
            Drawable drawable1 = getResources().getDrawable(R.drawable.btn_login);
            drawable1.setColorFilter(getResources().getColor(R.color.errormask_bgc), PorterDuff.Mode.SRC_ATOP);
            btnOK.setBackground(drawable1);
            AndroidUtil.throttleFirstClick(btnOK, this);
            ServerInfo info = ServerInfoManager.getServerInfo(serverID);
            if (info != null) {
                String host = info.getHost();

                // Copies the stored VPN into the fields, so saving without touching the VPN screen
                // binds the same VPN again.
                VPNInfoData vpn = GarsaDexVPNUtils.getInstance().getVPN(info.getServerID(), getActivity());
                if (vpn != null) {
                    urlVPN = vpn.urlVPN;
                    userNameVPN = vpn.userNameVPN;
                    pwVPN = vpn.pwVPN;
                    spaCode = vpn.spaCode;
                    toggleVPNSetButton(true);
                } else {
                    toggleVPNSetButton(false);
                }

                // The url field gets scheme plus host, so checkAndSaveServer later sees an http or
                // https prefix and saves a single url.
                etUrl.setText(info.getScheme() + "://" + host);
                etPort.setText(info.getPort() + "");


                etHint.setText(info.getHint() != null ? info.getHint() : "");

            }
        }

        noSetVPNLL.setOnClickListener(this);
        setVPNLL.setOnClickListener(this);


        return rootView;
    }

    final void checkAndSaveServer(String u, String p, String h) {
        final String[] url = {u};
        if (mListener != null) {
            if (!url[0].startsWith("http://") && !url[0].startsWith("https://")) {
                if (ServerCheckUtil.isIpV6(url[0])) {
                    if (!url[0].startsWith("[")) {
                        url[0] = "[" + url[0] + "]";
                    }
                }
                String httpURL = "http://" + url[0] + ":" + p;
                String httpsURL = "https://" + url[0] + ":" + p;
                mListener.saveServerInfo(h, httpURL, httpsURL);
            } else {
                mListener.saveServerInfo(h, url[0] + ":" + p);
            }
        }
    }


    /**
     * Throws a RuntimeException when the host does not implement ServerSiteOperatListener, so the
     * cast below cannot fail silently.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ServerSiteOperatListener) {
            mListener = (ServerSiteOperatListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ServerSiteOperatListener");
        }
    }

    /**
     * Clearing the listener keeps dialog and VPN callbacks that run after detach from calling into
     * the old activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Deletes only when the confirm button (index 1) is chosen; cancel and dismiss do
            // nothing.
            case R.id.btn_server_set_delete:
                List<String> listStr = new ArrayList<>();
                listStr.add(getActivity().getString(R.string.common_cancel));
                listStr.add(getActivity().getString(R.string.common_sure));
                CMPDialogEntity cmpDialogEntity = new CMPDialogEntity();
                cmpDialogEntity.setTitle(getActivity().getString(R.string.common_confirm));
                cmpDialogEntity.setButtonTitles(listStr);
                cmpDialogEntity.setMessage(getActivity().getString(R.string.server_delete_message));
                CMPDialogUtile.showAlertView(getActivity(), cmpDialogEntity, new CMPDialogUtil.DilagOnClickButton() {

                    @Override
                    public void buttonOnClick(Dialog dialog, int index) {
                        if (index == 1 && mListener != null) {
                            mListener.deleteServerInfo(serverID);
                        }
                    }

                    @Override
                    public void dismiss() {

                    }

                });

                break;
            case R.id.btn_server_set_save:

                // Removes spaces everywhere in all three fields, including inside the note, before
                // any check.
                url = etUrl.getText().toString().replace(" ", "");
                port = etPort.getText().toString().replace(" ", "");
                hint = etHint.getText().toString().replace(" ", "");

                // Checks run in order: empty address, empty port, then ServerCheckUtil.isIp on the
                // address. The first failure shows a toast and nothing is bound or saved.
                if (TextUtils.isEmpty(url)) {
                    ToastCommonUtil.showToast(getString(R.string.server_no_address));
                } else if (TextUtils.isEmpty(port)) {
                    ToastCommonUtil.showToast(getString(R.string.server_no_port));
                } else if (!ServerCheckUtil.isIp(url)) {
                    ToastCommonUtil.showToast(getString(R.string.server_url_format_error));
                } else {

                    int selectPortInt;
                    try {
                        // A non-numeric port shows the format error and breaks out of the switch
                        // before any VPN binding.
                        selectPortInt = Integer.parseInt(port);
                    } catch (NumberFormatException e) {
                        ToastCommonUtil.showToast(getString(R.string.server_url_format_error));
                        break;
                    }
                    // Resets the dangerous_port flag to false, then sets it to true for any port
                    // below 8000; for example, 443 stores true and 8080 stores false.
                    SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getActivity(), "dangerous_port");
                    sharedPreferencesUtils.putBooleanValue("dangerous_port", false);
                    if (selectPortInt < 8000) {
                        sharedPreferencesUtils.putBooleanValue("dangerous_port", true);
                    }

                    // A one-element array lets the anonymous callbacks store and dismiss the
                    // progress dialog created in onPreShowDialog.
                    final Dialog[] dialogs = new Dialog[1];
                    // The server is saved only from this callback. Success or CODE_NO_VPN saves
                    // it. Codes 75500000 and 2001 show a dialog whose button reopens the VPN
                    // screen with the current fields. Any other failure only shows the message.
                    GarsaDexVPNUtils.getInstance().bindVPN(spaCode, urlVPN, userNameVPN, pwVPN, new M3VPNContract.M3SFAuthResultListener() {
                        @Override
                        public void onAuthResultCallback(boolean success, long code, String msg, String VPNPort) {
                            // A null activity means the fragment is detached, so the result is
                            // dropped; otherwise the UI work is posted to the main thread.
                            final Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(() -> {
                                AndroidKt.safetyDismiss(dialogs[0]);
                                if (success) {
                                    // Uses the space-stripped values stored in the fields before
                                    // binding started.
                                    checkAndSaveServer(url, port, hint);
                                } else {
                                    if (M3VPNContract.CODE_NO_VPN == code) {
                                        checkAndSaveServer(url, port, hint);
                                    } else {
                                        if (code == 75500000 || code == 2001) {
                                            CMPDialogEntity cmpDialogEntity = new CMPDialogEntity();
                                            cmpDialogEntity.setTitle(getActivity().getResources().getString(R.string.vpn_login_failed_title));
                                            cmpDialogEntity.setMessage(msg);

                                            cmpDialogEntity.setButtonTitles(Collections.singletonList(getActivity().getResources().getString(R.string.vpn_dialog_set))
                                            );
                                            getActivity().runOnUiThread(() -> CMPDialogUtile.showAlertView(getActivity(), cmpDialogEntity, new CMPDialogUtil.DilagOnClickButton() {
                                                @Override
                                                public void buttonOnClick(Dialog dialog, int index) {
                                                    VPNAddActivity.openVPNAddActivityForFragment(ServerSiteAddFragmentNew.this, urlVPN, userNameVPN, pwVPN, spaCode);
                                                }
                                            }));
                                        } else {
                                            ToastCommonUtil.showToast(msg);
                                        }

                                    }
                                }
                            });
                        }

                        @Override
                        public void onAuthProgress(int progress, long code, String msg, String VPNPort) {
                            // Posts to the main thread for the same reason as the result callback:
                            // the pre-bind dialog is dismissed before the progress is handed to
                            // needProgress.
                            final Activity activity = ServerSiteAddFragmentNew.this.getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(() -> {
                                AndroidKt.safetyDismiss(dialogs[0]);
                                GarsaDexVPNUtils.getInstance().needProgress(progress, msg, activity);
                            });
                        }

                        @Override
                        public void onPreShowDialog(boolean show) {
                            // Creates the progress dialog only when asked; with show false,
                            // dialogs[0] stays null.
                            if (show) {
                                dialogs[0] = CMPDialogUtile.showProgressDialog(ServerSiteAddFragmentNew.this.getActivity(), getResources().getString(R.string.vpn_login_hint), true);
                            }
                        }
                    });
                }
                break;
            // Both VPN rows open the same VPN screen, prefilled with the current fields;
            // onActivityResult reads its reply under code 1002.
            case R.id.btn_vpn_is_set:
            case R.id.btn_vpn_not_set:
                VPNAddActivity.openVPNAddActivityForFragment(this, urlVPN, userNameVPN, pwVPN, spaCode);
                break;

            // Reopens the scanner with the same request code 1000 that the scan-first path uses at
            // attach.
            case R.id.img_scan_add:
                HmsScanActivity.openHmsScan(this, null, null, null, 1000);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result carrying SCAN_RESULT makes the form visible and clears the scan flag. The
        // payload must be JSON with host and port, and may carry an optional note.
        if (requestCode == 1000) {
            if (data != null && data.hasExtra("SCAN_RESULT")) {
                if (getArguments() != null) {
                    getArguments().putString(C_sServerSite_toScan, "0");
                }
                if (getView() != null) {
                    getView().setVisibility(View.VISIBLE);
                }
                try {
                    String string = data.getStringExtra("SCAN_RESULT");
                    JSONObject object = new JSONObject(string);
                    if (!object.has("host")) {
                        ToastCommonUtil.showToast(getString(R.string.server_scan_err));
                        return;
                    }

                    if (!object.has("port")) {
                        ToastCommonUtil.showToast(getString(R.string.server_scan_err));
                        return;
                    }

                    String host = object.getString("host");
                    String port = object.getString("port");
                    String note = object.optString("note");
                    // A payload that PMLoginUtil recognises is saved right away as host:port with
                    // its note, without filling the form.
                    if (PMLoginUtil.getInstance().isPMQrCode(host + ":" + port, object)) {
                        mListener.saveServerInfo(note, host + ":" + port);
                        return;
                    }
                    // Otherwise fills the fields for the user to review and save; an empty note
                    // leaves the existing hint text unchanged.
                    etUrl.setText(host);
                    etPort.setText(port + "");
                    if (!TextUtils.isEmpty(note)) {
                        etHint.setText(note);
                    }
                } catch (Exception e) {
                    ToastCommonUtil.showToast(getString(R.string.server_scan_err));
                    if ("1".equals(toScan)) {
                        mListener.back();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if ("1".equals(toScan)) {
                    mListener.back();
                }
            }
        } else if (requestCode == 1002 && resultCode == 1002) {
            if (data != null) {
                urlVPN = data.getStringExtra("url");
                userNameVPN = data.getStringExtra("username");
                pwVPN = data.getStringExtra("pw");
                spaCode = data.getStringExtra("spa");

                toggleVPNSetButton(true);
            } else {
                toggleVPNSetButton(false);

                urlVPN = null;
                userNameVPN = null;
                pwVPN = null;
                spaCode = null;
            }
        }
    }

    /**
     * Shows exactly one of the two VPN rows: the set row for true and the not-set row for false.
     */
    private void toggleVPNSetButton(boolean success) {
        if (success) {
            noSetVPNLL.setVisibility(View.GONE);
            setVPNLL.setVisibility(View.VISIBLE);
        } else {
            noSetVPNLL.setVisibility(View.VISIBLE);
            setVPNLL.setVisibility(View.GONE);
        }
    }
}

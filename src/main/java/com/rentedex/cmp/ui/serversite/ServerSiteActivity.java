/*
 * Hosts the server-site screens in one container, showing either the saved-server list or an
 * add/edit form, with the variant of each chosen by FeatureSupportControl.isLoginNew(). The
 * fragments call back through ServerSiteOperatListener to switch forms, save, delete or go back.
 * currServerKey carries state between calls: viewServerInfo sets it and addServerSite clears it,
 * and saveServerInfo reads it to decide whether an existing entry is being replaced. A save
 * verifies the addresses, refreshes certificates and languages, and waits for the update check
 * before finishing with C_sServerSiteActivity_OK. A delete finishes at once with
 * C_sServerSiteActivity_Delete.
 */
package com.rentedex.cmp.ui.serversite;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.inputmethod.InputMethodManager;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.SharedPreferencesUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.m3_base.utils.LanguageUtil;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.ui.main.pm.PMLoginUtil;
import com.rentedex.cmp.ui.serversite.fragment.ServerSiteAddFragment;
import com.rentedex.cmp.ui.serversite.fragment.ServerSiteAddFragmentNew;
import com.rentedex.cmp.ui.serversite.fragment.ServerSiteListFragment;
import com.rentedex.cmp.ui.serversite.fragment.ServerSiteListFragmentNew;
import com.rentedex.cmp.ui.serversite.listener.ServerSiteOperatListener;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;
import com.rentedex.cmp.utiles.http.utile.CertificatesHelper;
import com.rentedex.cmp.vpn.GarsaDexVPNUtils;

import java.util.List;

public class ServerSiteActivity extends CMPBaseActivity implements ServerSiteOperatListener {

    /**
     * Result code set after a server is verified and the update check reports it is finished.
     */
    public static final int C_sServerSiteActivity_OK = 1;
    /**
     * Result code set after a server entry is deleted.
     */
    public static final int C_sServerSiteActivity_Delete = 2;
    /**
     * Read once in onCreate to choose the first fragment, and not refreshed after that.
     */
    private List<ServerInfo> serverInfoList;
    /**
     * Key of the server being edited. It is null while adding, and it becomes the updateServerKey
     * of the next save.
     */
    private String currServerKey;
    /**
     * The one progress dialog, shared by the save callbacks, handerError and onDestroy.
     */
    private Dialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        serverInfoList = ServerInfoManager.getServerInfoList();
        // Fragments are placed only if the layout contains the container.
        if (findViewById(R.id.ll_common_content) != null) {
            // For example, with two saved servers and no "toScan" extra, the list is shown. With
            // "toScan" set to "1", the add form opens even when servers exist, and the new-style
            // form is told to start scanning.
            if (serverInfoList.size() >= 1 && !"1".equals(getIntent().getStringExtra("toScan"))) {//判断服务器列表是否有数据，没有直接弹出扫描
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (FeatureSupportControl.isLoginNew()) {
                    transaction.replace(R.id.ll_common_content, ServerSiteListFragmentNew.newInstance());
                } else {
                    transaction.replace(R.id.ll_common_content, ServerSiteListFragment.newInstance());
                }
                // The first fragment is not added to the back stack, so pressing back from it
                // finishes the activity.
                transaction.commit();
            } else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (FeatureSupportControl.isLoginNew()) {
                    transaction.replace(R.id.ll_common_content, ServerSiteAddFragmentNew.newInstance("operatType_add", null, "1".equals(getIntent().getStringExtra("toScan"))));
                } else {
                    transaction.replace(R.id.ll_common_content, ServerSiteAddFragment.newInstance("operatType_add", null));
                }
                transaction.commit();
            }
        }
    }

    @Override
    public void addServerSite(boolean autoStartScanQrcode) {
        // Clearing the key makes the next save treat the entry as a new server and leave all old
        // accounts in place.
        currServerKey = null;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (FeatureSupportControl.isLoginNew()) {
            transaction.replace(R.id.ll_common_content, ServerSiteAddFragmentNew.newInstance("operatType_add", null, autoStartScanQrcode));
        } else {
            transaction.replace(R.id.ll_common_content, ServerSiteAddFragment.newInstance("operatType_add", null));
        }
        // Added to the back stack so that going back returns to the previous fragment.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, so the setting is applied again each time the activity comes
        // back.
        setSwipeAble(false);
    }

    @Override
    public void viewServerInfo(String serverKey) {
        // Remembered so that saveServerInfo can replace this entry and can compare it with the ID
        // of the verified server.
        currServerKey = serverKey;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (FeatureSupportControl.isLoginNew()) {
            transaction.replace(R.id.ll_common_content, ServerSiteAddFragmentNew.newInstance("operatType_edite", serverKey, false));
        } else {
            transaction.replace(R.id.ll_common_content, ServerSiteAddFragment.newInstance("operatType_edite", serverKey));
        }
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void saveServerInfo(String serverKey, String... addrs) {
        // An earlier dialog is closed before a new one is made, so repeated saves do not leave a
        // dialog open.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        progressDialog = CMPDialogUtile.showProgressDialog(this);
        ServerSiteCheckUtil.Params params = new ServerSiteCheckUtil.Params();
        params.context = this;
        params.hint = serverKey;
        params.updateServerKey = currServerKey;
        params.urls = addrs;
        // The context path is copied only when a stored entry for the edited key has one.
        ServerInfo info =  ServerInfoManager.getServerInfo(params.updateServerKey);
        if(info !=null && info.getContextPath() !=null){
            params.contextPath = info.getContextPath();
        }
        params.verifyResult = new ServerSiteCheckUtil.VerifyResult() {
            @Override
            public void onSuccess(ServerInfoRealmObject infoObj) {
                // The flag is read once and then cleared, so the warning appears at most once for
                // each flagged verification.
                SharedPreferencesUtils sp = new SharedPreferencesUtils(ServerSiteActivity.this, "dangerous_port");
                if (sp.getBooleanValue("dangerous_port", false))
                    ToastCommonUtil.showToast(getString(R.string.dangerous_port));
                sp.putBooleanValue("dangerous_port", false);
                // 添加了新的服务端以后，将以前服务端的快捷登录的账号信息清空
                if (currServerKey != null && infoObj != null && !infoObj.getServerID().equals(currServerKey))
                    AssociatedAccountManager.deleteAssociatedAccountOfServer(currServerKey);
                // Certificates are refreshed after the verified server has been saved.
                CertificatesHelper.reFreshCertificates();
                //更新服务器支持语言
                LanguageUtil.reFreshLocalServerIntersectionLanguages(LanguageUtil.getServerLanguageList());
                //重置多语言
                if(!isDestroyed()){
                    LanguageUtil.attachBaseContext(ServerSiteActivity.this);
                }
                // The activity finishes only in isDownloadFinish, so the result is set after the
                // update check completes.
                CMPCheckUpdate.check(new CMPCheckUpdate.DownloadListener() {
                    @Override
                    public void isDownloadFinish(boolean isFinish) {
                        setResult(C_sServerSiteActivity_OK);
                        // Looked up without a key, which gives the current server after the save.
                        ServerInfo info =  ServerInfoManager.getServerInfo();
                        if(info !=null){
                            //保存当前的vpn 配置ID
                            GarsaDexVPNUtils.getInstance().saveVPN(info.getServerID(),ServerSiteActivity.this);
                        }
                        finish();
                    }

                    @Override
                    public void isDownloadStart() {
                        // Only the dialog is closed here, and the activity stays open while the
                        // download runs.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                    }

                    @Override
                    public void isDownloadError(int error) {
                        // The toast is posted to the UI thread, because this callback is handled
                        // as possibly off the main thread.
                        ServerSiteActivity.this.runOnUiThread(() -> ToastCommonUtil.showToast(ServerSiteActivity.this.getString(R.string.app_download_fail_tip)));
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                    }
                });
            }

            @Override
            public void onError(int errorType, String string) {
                // The flag is cleared on failure as well, so a stale warning is not shown on a
                // later success.
                SharedPreferencesUtils sp = new SharedPreferencesUtils(ServerSiteActivity.this, "dangerous_port");
                sp.putBooleanValue("dangerous_port", false);
                // Any error type other than -10086 closes the dialog and shows the message, while
                // -10086 shows nothing.
                if (errorType != -10086)
                    handerError("", string);
                PMLoginUtil.getInstance().clearPMQrCodeResult();//清除第三方扫码结果
            }
        };
        ServerSiteCheckUtil.verifyServer(params);
    }

    private void handerError(String text, String error) {
        // Returns early on a destroyed activity, so no dialog or toast is touched after teardown.
        if (isDestroyed())
            return;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }

        ToastCommonUtil.showToast(error);
    }

    @Override
    public void deleteServerInfo(String serverID) {
        // Fetched before deletion so the server's ID is still available for removing its VPN
        // settings.
        ServerInfo deleted = ServerInfoManager.getServerInfo(serverID);
        // Pending requests are cancelled before the entry they may refer to is removed.
        OkHttpRequestUtil.cancelRequest();
        ServerInfoManager.deleteServerInfo(serverID);
        // The current-server state is reset after deletion, before the language list is rebuilt
        // from it.
        ServerInfoManager.resetServerInfo();
        //更新服务器支持语言
        LanguageUtil.reFreshLocalServerIntersectionLanguages(LanguageUtil.getServerLanguageList());
        AssociatedAccountManager.deleteAssociatedAccountOfServer(serverID);
        setResult(C_sServerSiteActivity_Delete);
        // The VPN settings are stored under the server identifier, the argument is the key.
        GarsaDexVPNUtils.getInstance().deleteVPN(deleted != null ? deleted.getServerID() : serverID);
        finish();
    }

    @Override
    public void back() {
        porssBack();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        porssBack();
    }

    /**
     * With a back stack count of 0 the activity finishes. With a count of 1 the keyboard is hidden
     * and the form is popped, which returns to the list.
     */
    private void porssBack() {
        FragmentManager manager = getSupportFragmentManager();
        int backStackEntryCount = manager.getBackStackEntryCount();
        if (backStackEntryCount < 1) {
            finish();
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Both checks guard the keyboard call, and popBackStack runs either way.
            if (null != imm && null != findViewById(R.id.ll_common_content)) {
                imm.hideSoftInputFromWindow(findViewById(R.id.ll_common_content).getWindowToken(), 0);
            }
            manager.popBackStack();
        }
    }

    @Override
    protected String getScreenShotPageTitle() {
        // An empty title is given for screenshots of this page.
        return "";
    }

    /**
     * Left empty, so session-invalid alerts are ignored while this screen is open.
     */
    @Override
    public void showSessionInvalidAlert(CMPDialogEntity cleanUserDataEntity) {
    }
}

/*
 * Shows a full-width leader signing dialog that holds a content-sign editor and a row of action
 * buttons, and reports one outcome to a ResultCallback before it closes. The static show or
 * showDialog must run first. It checks the init data, creates the view manager, and stores the
 * title, option map and OFD parameters that onCreate later reads to decide which buttons appear.
 * Content edits and OFD signing are tracked under two keys in the shared sign-state utility: one
 * is made in onCreate and the other on the first OFD click. Submit, return, back, H5 close and the
 * OFD edit result all end in callback, which gathers both results, calls onResult and dismisses.
 */
package com.rentedex.cmp.plugins.contentsign;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.CMPStatusBarUtiles;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.downloadManagement.utils.CaltemexSignResult;
import com.rentedex.cmp.downloadManagement.utils.CaltemexSignStateUtils;
import com.rentedex.cmp.downloadManagement.utils.DjOfdResultCallback;
import com.rentedex.cmp.downloadManagement.utils.OfdDownloader;
import com.rentedex.cmp.downloadManagement.utils.OfdResultCallback;
import com.rentedex.cmp.downloadManagement.utils.SkOfdResultCallback;
import com.rentedex.cmp.downloadManagement.view.CaltemexOfdLeaderDialog;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：领导会议易用签 含ofd签批
 */
public class ContentSignLeaderDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private String mTitle;
    /**
     * Keys are action names such as "submit", "stickyNotes", "assistApprove", "historyRecord" and
     * "Return", and a present key shows the matching button. For the three web entries, the value
     * is the URL handed to startWebViewActivity.
     */
    private Map<String, String> mOptInfoMap;
    private ResultCallback mResultCallback;
    /**
     * Null hides the OFD sign entry. When set, it supplies onlineUrl, onlineEdit and optInfo to
     * the OFD click handler.
     */
    private JSONObject mOfdSignParam;

    /**
     * Created in onCreate and passed to the view manager. callback and back read it later to get
     * the content result and its changed flag.
     */
    private String mContentSignStateKey;
    /**
     * Stays null until the first OFD click, then is reused for every later click, so all OFD
     * signing in this dialog is recorded under one key.
     */
    private String mOfdSignStateKey;

    private ContentSignViewManager mContentSignManager;

    private LinearLayout mLLOfdSign;
    private LinearLayout mLLContainer;

    /**
     * Only stores the host activity and callback. The dialog cannot be shown until showDialog has
     * filled the option map and the view manager.
     */
    public ContentSignLeaderDialog(Activity context, ResultCallback callback) {
        super(context, R.style.SignLeaderDialog);
        mActivity = context;
        mResultCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_content_sign_leader);
        // Outside touches are ignored, so the dialog closes only through paths that report a
        // result.
        setCanceledOnTouchOutside(false);
        // 设置状态栏颜色
        CMPStatusBarUtiles.setIgnore(false);
        CMPStatusBarUtiles.setStatusBarBackgroundColor(this, R.color.white_bg);
        findViewById(R.id.ll_back).setOnClickListener(this);
        mLLOfdSign = findViewById(R.id.ll_ofd_sign);
        mLLOfdSign.setOnClickListener(this);
        mLLOfdSign.setVisibility(mOfdSignParam == null ? View.GONE : View.VISIBLE);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
        tvTitle.setText(mTitle);
        // 提交
        TextView tvSubmit = findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(this);
        tvSubmit.setVisibility(mOptInfoMap.containsKey("submit") ? View.VISIBLE : View.GONE);
        TextView tvStickyNotes = findViewById(R.id.tv_sticky_notes);
        tvStickyNotes.setOnClickListener(this);
        tvStickyNotes.setVisibility(mOptInfoMap.containsKey("stickyNotes") ? View.VISIBLE : View.GONE);
        // 协办批复
        TextView tvAssistApprove = findViewById(R.id.tv_assist_approve);
        tvAssistApprove.setOnClickListener(this);
        tvAssistApprove.setVisibility(mOptInfoMap.containsKey("assistApprove") ? View.VISIBLE : View.GONE);
        // 历史意见
        TextView tvHistoryRecord = findViewById(R.id.tv_history_record);
        tvHistoryRecord.setOnClickListener(this);
        tvHistoryRecord.setVisibility(mOptInfoMap.containsKey("historyRecord") ? View.VISIBLE : View.GONE);
        // 退回
        TextView tvReturn = findViewById(R.id.tv_return);
        tvReturn.setOnClickListener(this);
        tvReturn.setVisibility(mOptInfoMap.containsKey("Return") ? View.VISIBLE : View.GONE);
        // 底部按钮区域
        LinearLayout llBtn = findViewById(R.id.ll_leader_opt);
        // With an empty option map, the whole button bar is hidden.
        llBtn.setVisibility(mOptInfoMap.isEmpty() ? View.GONE : View.VISIBLE);
        // Elevation is added only when the editor is read-only and at least one button option
        // exists.
        if (!mContentSignManager.canEdit() && !mOptInfoMap.isEmpty()) {
            llBtn.setElevation(getContext().getResources().getDimension(R.dimen.sign_opt_layout_elevation));
        }
        // 计算可见View的个数
        int childCount = llBtn.getChildCount();
        int visibleViewCount = 0;
        int lastVisibleViewIndex = -1;
        for (int i = 0; i < childCount; i++) {
            if (llBtn.getChildAt(i).getVisibility() == View.VISIBLE) {
                visibleViewCount++;
                lastVisibleViewIndex = i;
            }
        }
        if (visibleViewCount == 1 && lastVisibleViewIndex != -1) {
            // 当只有一个View时 设置左右边距
            View child = llBtn.getChildAt(lastVisibleViewIndex);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            params.leftMargin = DisplayUtil.dip2px(50.0F);
            params.rightMargin = params.leftMargin;
            child.setLayoutParams(params);
        }
        mLLContainer = findViewById(R.id.ll_main);
        // The key is created before initView so the manager records edits under the same key that
        // callback later reads.
        mContentSignStateKey = CaltemexSignStateUtils.getUniqueKey();
        mContentSignManager.initView(mActivity, mLLContainer, mContentSignStateKey);
    }

    @Override
    public void show() {
        // On first display, super.show() runs onCreate, so every field read there must already be
        // set. The window is then stretched to full width, centred, with its decor padding
        // removed.
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Registers this dialog with the shared sign-state utility. dismiss clears the
        // registration.
        CaltemexSignStateUtils.getInstance().setContentSignDialog(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to back(), so the default cancel never closes the dialog
        // without reporting a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false without showing when the init data fails the manager's check, and leaves the
     * title, option map and OFD param unset. Otherwise it stores them and shows the dialog, which
     * triggers onCreate.
     */
    public boolean showDialog(JSONObject optInfo, JSONObject initData, JSONObject ofdSignParam) {

        mContentSignManager = new ContentSignViewManager();
        // 校验数据
        if (!mContentSignManager.checkInitData(initData.toString())) {
            return false;
        }
        // A missing title becomes an empty string, which hides the title view.
        mTitle = initData.optString("title", "");
        mOptInfoMap = CaltemexSignStateUtils.parseOptInfo(optInfo);
        mOfdSignParam = ofdSignParam;
        show();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                back();
                break;
            case R.id.tv_submit:
                // Submit reports only when save succeeds. A failed save keeps the dialog open.
                if (mContentSignManager.save()) {
                    callback("submit");
                }
                break;
            case R.id.tv_return:
                // 退回
                showReturnConfirm();
                break;
            case R.id.tv_sticky_notes:
                if (mResultCallback != null) {
                    String url = mOptInfoMap.get("stickyNotes");
                    mResultCallback.startWebViewActivity(url);
                }
                break;
            case R.id.tv_assist_approve:
                if (mResultCallback != null) {
                    String url = mOptInfoMap.get("assistApprove");
                    mResultCallback.startWebViewActivity(url);
                }
                break;
            case R.id.tv_history_record:
                if (mResultCallback != null) {
                    String url = mOptInfoMap.get("historyRecord");
                    mResultCallback.startWebViewActivity(url);
                }
                break;
            case R.id.ll_ofd_sign:
                try {
                    // 云签章，未保存的内容先保存
                    if (mContentSignManager.isContentSavedAfterLastSave() || mContentSignManager.save(false)) {
                        if (TextUtils.isEmpty(mOfdSignStateKey)) {
                            mOfdSignStateKey = CaltemexSignStateUtils.getUniqueKey();
                        }
                        // Reads the stored OFD config and takes data.reader from it. A malformed
                        // config is printed and leaves reader empty.
                        String ofdConfig = LocalDataUtile.getDataForKey("config_key_ofd", true, true);
                        String reader = "";
                        if (!TextUtils.isEmpty(ofdConfig)) {
                            try {
                                JSONObject data = new JSONObject(ofdConfig).getJSONObject("data");
                                reader = data.optString("reader");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        OfdResultCallback callback;
                        // Reader "dj", or the Caltemex online dialog (online url without online
                        // edit), selects the Caltemex callback. Otherwise a missing config, a parse
                        // failure or any other reader falls back to the Sk callback.
                        if ("dj".equals(reader) || (!TextUtils.isEmpty(mOfdSignParam.optString("onlineUrl")) && !mOfdSignParam.optBoolean("onlineEdit"))) {
                            callback = new DjOfdResultCallback(mOfdSignStateKey) {
                                // 用于开启webView的接口
                                @Override
                                public void startWebViewActivity(String url) {
                                    if (ContentSignLeaderDialog.this.mResultCallback != null) {
                                        ContentSignLeaderDialog.this.mResultCallback.startWebViewActivity(url);
                                    }
                                }

                                @Override
                                public void onDjEditSuccess(String bpmId, Map<String, Object> skResultMap) {
                                    // Only "submit" and "Return" close the dialog; any other
                                    // method, or none, is ignored. For example, {method: "submit",
                                    // onlineMode: "true"} gives callback("submit", true), which
                                    // adds onlineOfdMode to the result params.
                                    String method = skResultMap.containsKey("method") ? skResultMap.get("method").toString() : "";
                                    if ("submit".equals(method) || "Return".equals(method)) {
                                        boolean onlineOfdMode = skResultMap.get("onlineMode") != null && "true".equals(skResultMap.get("onlineMode").toString());
                                        ContentSignLeaderDialog.this.callback(method, onlineOfdMode);
                                    }
                                }

                                @Override
                                public void onError(String msg) {
                                }
                            };
                        } else {
                            callback = new SkOfdResultCallback() {
                                @Override
                                public void onSkEditSuccess(String bpmId, boolean hasItem) {
                                    // Records the origin nodes for this bpmId and the current
                                    // nodes under the OFD key, which back and callback later
                                    // query.
                                    CaltemexSignStateUtils.getInstance().setNodesOrigin(ContentSignLeaderDialog.this.mOfdSignStateKey, bpmId, "skOfdOrigin");
                                    CaltemexSignStateUtils.getInstance().setNodesCur(ContentSignLeaderDialog.this.mOfdSignStateKey, "skOfdCur");
                                }

                                @Override
                                public void onError(String msg) {
                                }
                            };
                        }
                        String onlineUrl = mOfdSignParam.optString("onlineUrl");
                        boolean onlineEdit = mOfdSignParam.optBoolean("onlineEdit");
                        // A non-empty onlineUrl opens online, either as a web page (onlineEdit) or
                        // in the Caltemex online dialog. Otherwise the document is downloaded and
                        // opened.
                        if (!TextUtils.isEmpty(onlineUrl)) {
                            // With onlineEdit false, this branch passes the callback to the online
                            // dialog as a DjOfdResultCallback. The cast holds because a non-empty
                            // onlineUrl without onlineEdit is one of the cases that selected that
                            // callback above.
                            if (onlineEdit) {
                                // 在线编辑模式 跳转webview显示
                                Intent intent = new Intent();
                                intent.putExtra("url", onlineUrl);
                                intent.putExtra("useNativebanner", true);
                                intent.putExtra("thirdParty", true);
                                intent.setComponent(new ComponentName(mActivity.getPackageName(), "com.rentedex.cmp.plugins.leadersign.LeaderSignOnlineActivity"));
                                mActivity.startActivity(intent);
                            } else {
                                // 点聚在线模式
                                CaltemexOfdLeaderDialog.showOnline(mActivity, onlineUrl, mOfdSignParam.optJSONObject("optInfo"), (DjOfdResultCallback) callback);
                            }
                        } else {
                            // 非在线模式，下载后打开
                            OfdDownloader.openDocument(mActivity, mOfdSignParam, callback);
                        }
                    }
                } catch (Exception e) {
                    break;
                }
                break;
        }
    }

    private void callback(String method) {
        callback(method, false);
    }

    /**
     * Collects the content result and the OFD result from their two state keys and packs the
     * method into customParams.
     */
    private void callback(String method, boolean onlineOfdMode) {
        CaltemexSignResult contentSign = CaltemexSignStateUtils.getInstance().getSignResult(mContentSignStateKey, true);
        CaltemexSignResult ofdSign = CaltemexSignStateUtils.getInstance().getSignResult(mOfdSignStateKey, false);
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("method", method);
        if (onlineOfdMode) {
            customParams.put("onlineOfdMode", true);
        }
        // The OFD result is attached only when it changed. A plain content submit therefore sends
        // only the method, plus onlineOfdMode when it is set.
        if (ofdSign.isChanged()) {
            customParams.put("ofdSign", ofdSign);
        }
        // The listener is told first. The dialog is then dismissed, which destroys the view
        // manager and unregisters the dialog.
        mResultCallback.onResult(contentSign, customParams);
        this.dismiss();
    }

    public void back() {
        back("");
    }

    /**
     * When the content is saved, an explicit method is reported as it is. Otherwise the outcome is
     * "saveDraft" if either the content or the OFD state changed, and "directBack" if neither did.
     * For example, back("") with saved content after an OFD signature gives "saveDraft". Unsaved
     * content asks for confirmation first.
     */
    public void back(String method) {
        if (mContentSignManager.isContentSavedAfterLastSave()) {
            boolean isContentChanged = CaltemexSignStateUtils.getInstance().isChanged(mContentSignStateKey);
            // 标识云签章是否变化
            boolean isOfdSignChanged = CaltemexSignStateUtils.getInstance().isChanged(mOfdSignStateKey);
            boolean dataChanged = isContentChanged || isOfdSignChanged;
            if (!TextUtils.isEmpty(method)) {
                callback(method);
            } else {
                callback(dataChanged ? "saveDraft" : "directBack");
            }
        } else {
            showBackConfirm(method);
        }
    }

    // H5调用关闭
    public void closeFromH5(String fromH5Method) {
        // "submit" and "Return" pass straight through to back. Any other value, including null,
        // becomes an empty method, so back picks "saveDraft" or "directBack". Exceptions are only
        // logged.
        try {
            if ("submit".equals(fromH5Method)) {
                back("submit");
            } else if ("Return".equals(fromH5Method)) {
                back("Return");
            } else {
                back("");
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void dismiss() {
        // The manager is null until showDialog runs, hence the check.
        if (mContentSignManager != null) {
            mContentSignManager.destroy();
        }
        super.dismiss();
        CaltemexSignStateUtils.getInstance().setContentSignDialog(null);
    }

    /**
     * Button index 0 is cancel and only closes the prompt. Index 1 exits without saving and
     * reports the outcome by the same rules as back.
     */
    public void showBackConfirm(String method) {
        CMPDialogEntity dialogEntity = new CMPDialogEntity();
        dialogEntity.setTitle("");
        dialogEntity.setMessage(mActivity.getString(R.string.sign_content_save_tip));
        List<String> titles = new ArrayList<>();
        titles.add(mActivity.getString(R.string.cancel));
        titles.add(mActivity.getString(R.string.sign_exit));
        dialogEntity.setButtonTitles(titles);
        CMPDialogUtile.showAlertView(mActivity, dialogEntity, new CMPDialogUtil.DilagOnClickButton() {
            @Override
            public void buttonOnClick(Dialog dialog, int index) {
                dialog.dismiss();
                if (index == 1) {
                    boolean isContentChanged = CaltemexSignStateUtils.getInstance().isChanged(ContentSignLeaderDialog.this.mContentSignStateKey);
                    // 标识云签章是否变化
                    boolean isOfdSignChanged = CaltemexSignStateUtils.getInstance().isChanged(ContentSignLeaderDialog.this.mOfdSignStateKey);
                    boolean dataChanged = isContentChanged || isOfdSignChanged;
                    if (!TextUtils.isEmpty(method)) {
                        ContentSignLeaderDialog.this.callback(method);
                    } else {
                        ContentSignLeaderDialog.this.callback(dataChanged ? "saveDraft" : "directBack");
                    }
                }
            }
        });
    }

    /**
     * Confirming with index 1 saves first and reports "Return" only if the save succeeds. Cancel
     * only closes the prompt.
     */
    private void showReturnConfirm() {
        CMPDialogEntity dialogEntity = new CMPDialogEntity();
        dialogEntity.setTitle("");
        dialogEntity.setMessage(mActivity.getString(R.string.sign_content_return_tip));
        List<String> titles = new ArrayList<>();
        titles.add(mActivity.getString(R.string.cancel));
        titles.add(mActivity.getString(R.string.sign_ok));
        dialogEntity.setButtonTitles(titles);
        CMPDialogUtil.showAlertView(mActivity, dialogEntity, new CMPDialogUtil.DilagOnClickButton() {
            @Override
            public void buttonOnClick(Dialog dialog, int index) {
                dialog.dismiss();
                if (index == 1) {
                    if (ContentSignLeaderDialog.this.mContentSignManager.save()) {
                        ContentSignLeaderDialog.this.callback("Return");
                    }
                }
            }
        });
    }

    /**
     * startWebViewActivity does nothing by default. A host that does not override it gets no
     * action from the sticky-notes, assist-approve and history buttons, or from web requests
     * during OFD signing. onResult receives the content result plus the method and any OFD data.
     */
    public static abstract class ResultCallback {
        public void startWebViewActivity(String url) {
        }

        public abstract void onResult(CaltemexSignResult contentSign, Map<String, Object> customParams);
    }

    /**
     * Entry point that returns whether the dialog was shown. It returns false when the init data
     * is rejected.
     */
    public static boolean show(Activity context, JSONObject contentSignInfo, JSONObject contentSignData, JSONObject ofdSignParam, ResultCallback callback) {
        ContentSignLeaderDialog dialog = new ContentSignLeaderDialog(context, callback);
        try {
            // Copies the option info into the ofd param under "optInfo", which the online Caltemex
            // dialog reads back later. A null ofdSignParam throws here, is caught, and then just
            // hides the ofd entry.
            ofdSignParam.put("optInfo", contentSignInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog.showDialog(contentSignInfo, contentSignData, ofdSignParam);
    }
}

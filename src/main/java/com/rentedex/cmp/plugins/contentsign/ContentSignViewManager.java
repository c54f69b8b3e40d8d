/*
 * Runs a document signing panel. It parses a JSON parameter object, wires a toolbar of checkboxes,
 * builds a DJContentView inside ll_content the first time that layout draws, and opens the AIP
 * file. After the view reports the file has loaded, it fills form fields and applies the pen
 * settings. Editing depends on a licence fetched on a background thread, and the result is posted
 * back through mCaltemexHandler. checkInitData must succeed before initView, because initView and
 * later steps read mContentSignParam. save and getNotes record note snapshots under mStateKey so
 * changes since the last save can be detected, and destroy releases the view.
 */
package com.rentedex.cmp.plugins.contentsign;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.caltemex.showpdf.DJContentView;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.rentedex.cmp.R;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.downloadManagement.ZwOFDOfficeUtils;
import com.rentedex.cmp.downloadManagement.utils.CaltemexSignResult;
import com.rentedex.cmp.downloadManagement.utils.CaltemexSignStateUtils;
import com.rentedex.cmp.downloadManagement.view.CaltemexSignSettingPopWindow;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.utiles.ZwDeviceUtils;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import srvSeal.EncUtil;

/**
 * 点聚电子印章处理类
 */
public class ContentSignViewManager implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "ContentSignPopWindow";
    /**
     * Folder name appended to mSDPath to build the font directory passed to the view as
     * SET_FONTFILES_PATH.
     */
    private static final String DJFONTS_DIR = "dianjufonts";

    /**
     * Only the licence thread in signAccredit writes this; onClick reads it on the UI thread
     * before it allows action 4, undo, redo or more options.
     */
    private boolean mAccredit = false;
    /**
     * Keeps onCaltemexContentPredraw from building a second DJContentView.
     */
    private boolean mDJContentViewAdded;

    private Activity mActivity;
    private ContentSignParam mContentSignParam;
    private String mStateKey;// 签批意见和原文处理时，唯一标识
    private SharedPreferences mSharedPreference;
    /**
     * Storage root from getSDCardPath; only used as the base of the font folder.
     */
    private String mSDPath;
    /**
     * Becomes true once the undo-all dialog is shown, is passed to the next redoAll call and then
     * cleared; the handler also clears it whenever the current action is 4.
     */
    private boolean mRedoAll = false;
    /**
     * Shown only for licence requests a user starts; cancelling it reports onGoBack to the
     * listener.
     */
    private ProgressDialog mProgressDialog;
    private ContentSignListener mContentSignListener;

    /**
     * Null until the first predraw of ll_content and again after destroy; onClick and setupPenProp
     * dereference it without a check.
     */
    private DJContentView mDJContentView;
    private LinearLayout mLlContent;
    private LinearLayout mLLSignOpt;
    private LinearLayout mLLSignInner;
    private LinearLayout mLlMoreOpt;

    private CheckBox mCbSign;
    private CheckBox mCbUndo;
    private CheckBox mCbRedo;
    private CheckBox mCbUndoAll;
    private CheckBox mCbMoreOpt;

    /**
     * DJContentView sends its messages here through setMyhandler, and the font install and the
     * licence result are posted here too, so all of them run on the looper that was current when
     * this manager was built.
     */
    private Handler mCaltemexHandler = new Handler() {//电聚处理回调消息
        @Override
        public void handleMessage(Message msg) {
            // Message 10001 carries the load result in arg1 and has no break, so it falls into
            // 10011; both then reach the action check below, while any other message returns
            // early.
            switch (msg.what) {
                case 10001:// 控件加载AIP文件消息返回，不论加载成功或失败均返回
                    if (msg.arg1 == 1) {// 加载成功
                        onLoadAipFileSuccess();
                    } else {
                        ToastCommonUtil.showToast(mActivity.getString(R.string.open_aip_file_failed));
                    }
                case 10011:
                    break;
                default:
                    return;
            }
            // After either message, a view already in action 4 drops any pending redo-all.
            if (mDJContentView.getCurrAction() == 4) {
                mRedoAll = false;
            }
        }
    };

    /**
     * Context中的内容是初始化数据源
     *
     * @return true:没有问题,false:有误，需屏蔽签章功能
     */
    public boolean checkInitData(String contentStr) {
        try {
            // Returns false for empty input, for Gson parse errors, and for JSON that maps to
            // null, such as the literal null.
            if (TextUtils.isEmpty(contentStr)) {
                return false;
            }
            mContentSignParam = jsonStringToPojo(contentStr, ContentSignParam.class);
            return mContentSignParam != null;
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    public void setContentSignListener(ContentSignListener signListener) {
        this.mContentSignListener = signListener;
    }

    public void initView(Activity activity, View contentRootView) {
        // A fresh key keeps this instance's change tracking in CaltemexSignStateUtils apart from
        // other instances.
        mStateKey = CaltemexSignStateUtils.getUniqueKey();
        initView(activity, contentRootView, mStateKey);
    }

    /**
     * Activity和View另存
     */
    public void initView(Activity activity, View contentRootView, String stateKey) {
        // mContentSignParam must already be set by checkInitData, because the visibility check
        // below dereferences it.
        this.mActivity = activity;
        this.mStateKey = stateKey;

        // The same preferences are handed to CaltemexSignSettingPopWindow. setupPenProp reads
        // "penWidth", "penColorV1" and "RADIOHANDWRITE" from them.
        mSharedPreference = activity.getSharedPreferences("djstandDemo", Activity.MODE_PRIVATE);
        mSDPath = getSDCardPath(activity);

        // The font install waits 500 ms on the handler, so it runs after this method returns.
        mCaltemexHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ZwOFDOfficeUtils.installCaltemexFont(mActivity);
            }
        }, 500);

        // Every toolbar row sends its clicks to onClick; only cb_sign gets a checked listener, and
        // the other boxes follow it in onCheckedChanged.
        View ll_sign = contentRootView.findViewById(R.id.ll_sign);
        ll_sign.setOnClickListener(this);
        contentRootView.findViewById(R.id.ll_undo).setOnClickListener(this);
        contentRootView.findViewById(R.id.ll_redo).setOnClickListener(this);
        contentRootView.findViewById(R.id.ll_undo_all).setOnClickListener(this);
        contentRootView.findViewById(R.id.ll_more_opt).setOnClickListener(this);

        mCbSign = contentRootView.findViewById(R.id.cb_sign);
        mCbSign.setOnCheckedChangeListener(this);
        mCbUndo = contentRootView.findViewById(R.id.cb_undo);
        mCbRedo = contentRootView.findViewById(R.id.cb_redo);
        mCbUndoAll = contentRootView.findViewById(R.id.cb_undo_all);
        mCbMoreOpt = contentRootView.findViewById(R.id.cb_more_opt);
        setupCbStyle(mCbSign);
        setupCbStyle(mCbUndo);
        setupCbStyle(mCbRedo);
        setupCbStyle(mCbUndoAll);
        setupCbStyle(mCbMoreOpt);

        mLLSignOpt = contentRootView.findViewById(R.id.ll_sign_opt);
        // ll_more_opt is also kept as the anchor view for the settings popup.
        mLlMoreOpt = contentRootView.findViewById(R.id.ll_more_opt);
        mLLSignInner = contentRootView.findViewById(R.id.ll_sign_inner);
        // The toolbar is hidden unless canEdit is exactly "true", and also when affairState is
        // "4"; for example, canEdit "TRUE" hides it as well.
        if (!"true".equals(mContentSignParam.canEdit) || "4".equals(mContentSignParam.affairState)) {
            // 不能编辑的时候，需要隐藏
            mLLSignOpt.setVisibility(View.GONE);
        }

        // Pads and devices matched by isEben get a 58dp tall toolbar.
        if (DeviceUtils.isPad(activity) || ZwDeviceUtils.isEben()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLLSignOpt.getLayoutParams();
            params.height = AndroidKt.dpToPx(58);
            mLLSignOpt.setLayoutParams(params);
        }

        mLlContent = contentRootView.findViewById(R.id.ll_content);
        // Waits until ll_content is about to draw, so DJContentView is created once the layout
        // exists. The listener removes itself to run once, and the flag in onCaltemexContentPredraw
        // blocks a second creation.
        mLlContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mLlContent.getViewTreeObserver().removeOnPreDrawListener(this);
                onCaltemexContentPredraw();
                return true;
            }
        });
        // Requesting a draw here makes the predraw listener fire even if nothing else redraws the
        // layout.
        mLlContent.invalidate();
        // The dialog is only configured here; signAccredit shows it.
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(activity.getString(R.string.sign_auth_doing));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (mContentSignListener != null) {
                    mContentSignListener.onGoBack();
                }
            }
        });
    }

    /**
     * 美化CB
     */
    private void setupCbStyle(CheckBox cb) {
        // On pads the icon sits left of the text at 20dp with 17dip text; elsewhere it sits above
        // the text at 18x17dp with 13.5dip text. cb_sign keeps its own text colour.
        Drawable drawable = cb.getCompoundDrawables()[0];
        if (DeviceUtils.isPad(mActivity)) {
            drawable.setBounds(0, 0, AndroidKt.dpToPx(20), AndroidKt.dpToPx(20));// 设置边界
            cb.setCompoundDrawables(drawable, null, null, null);// CB内容居左
            cb.setCompoundDrawablePadding(AndroidKt.dpToPx(7));
            cb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        } else {
            drawable.setBounds(0, 0, AndroidKt.dpToPx(18), AndroidKt.dpToPx(17));// 设置边界
            cb.setCompoundDrawables(null, drawable, null, null);// CB内容居上
            cb.setCompoundDrawablePadding(AndroidKt.dpToPx(0.5f));
            cb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.5f);
        }
        if (cb.getId() != R.id.cb_sign) {
            cb.setTextColor(mActivity.getResources().getColorStateList(R.color.sign_cb_color_selector));
        }
    }

    public boolean canEdit() {
        // Only the exact string "true" counts, and a missing parameter object gives false.
        return mContentSignParam != null && "true".equals(mContentSignParam.canEdit);
    }

    private synchronized void onCaltemexContentPredraw() {
        // Together with synchronized, this flag makes later calls do nothing.
        if (!mDJContentViewAdded) {
            mDJContentViewAdded = true;
            initDJContentView();
        }
    }

    public void destroy() {
        if (mDJContentView != null) {
            // The file is closed before resources are disposed; clearing the field afterwards
            // makes save and getNotes return early.
            mDJContentView.saveFile(""); // 关闭文件
            mDJContentView.disposeResource(); // 释放电聚资源
            mDJContentView = null;
        }
        mLlContent = null;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking or unchecking cb_sign copies its state to the four other boxes, tells the
        // listener, and switches the writing background on ll_sign_inner.
        if (buttonView.getId() == R.id.cb_sign) {
            mCbUndo.setChecked(isChecked);
            mCbRedo.setChecked(isChecked);
            mCbUndoAll.setChecked(isChecked);
            mCbMoreOpt.setChecked(isChecked);
            if (mContentSignListener != null) {
                mContentSignListener.onEditing(isChecked);
            }

            if (isChecked) {// 在背景面积最大的布局上立书写背景
                mLLSignInner.setBackground(mActivity.getResources().getDrawable(R.drawable.sign_bg_pen_write));
            } else {
                mLLSignInner.setBackground(null);
            }
        }
    }

    public boolean isContentSavedAfterLastSave() {
        // Compares the current getNotes string with the snapshot CaltemexSignStateUtils holds for
        // mStateKey; after destroy getNotes returns "", which is what gets compared.
        return !CaltemexSignStateUtils.getInstance().isChangedAfterSave(mStateKey, getNotes());
    }

    public CaltemexSignResult getSignResult() {
        return CaltemexSignStateUtils.getInstance().getSignResult(mStateKey, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Turning signing off sets action 0 and saves with detectSign false. Turning it on
            // takes effect at once when licensed; otherwise signAccredit(false) shows the dialog
            // and checks the box later if a licence arrives.
            case R.id.ll_sign:// 签章
                if (mCbSign.isChecked()) {
                    mCbSign.setChecked(false);
                    mDJContentView.setCurrAction(0);
                    save(false);
                } else {
                    if (mAccredit) {
                        mDJContentView.setCurrAction(4);
                        mCbSign.setChecked(true);
                    } else {
                        signAccredit(false);
                    }
                }
                break;
            case R.id.ll_redo:// 回复
                // Right after an undo-all this calls redoAll(true); otherwise it calls
                // redoAll(false).
                if (mAccredit && mCbSign.isChecked()) {
                    mDJContentView.redoAll(mRedoAll);
                    mRedoAll = false;
                }
                break;
            case R.id.ll_undo:// 撤回
                if (mAccredit && mCbSign.isChecked()) {
                    mDJContentView.undoAll(false);
                }
                break;
            case R.id.ll_undo_all:// 全部撤回
                // mRedoAll is set as soon as the dialog opens, before any choice, so choosing
                // cancel (index 0) still leaves it true until the next redo or handler message.
                if (mAccredit && mCbSign.isChecked()) {
                    CMPDialogEntity dialogEntity = new CMPDialogEntity();
                    dialogEntity.setTitle("");
                    dialogEntity.setMessage(mActivity.getString(R.string.sign_redo_all_tip));
                    List<String> menuList = new ArrayList<>();
                    menuList.add(mActivity.getString(R.string.cancel));
                    menuList.add(mActivity.getString(R.string.perform));
                    dialogEntity.setButtonTitles(menuList);
                    CMPDialogUtile.showAlertView(mActivity, dialogEntity, new CMPDialogUtil.DilagOnClickButton() {
                        @Override
                        public void buttonOnClick(Dialog dialog, int index) {
                            if (index == 1) {
                                mDJContentView.undoAll(true);
                            }
                        }
                    });
                    mRedoAll = true;
                }
                break;
            case R.id.ll_more_opt:// 更多选项
                if (mAccredit && mCbSign.isChecked()) {
                    showMoreOptView();
                }
                break;
        }
    }

    private void initDJContentView() {
        // Runs on the UI thread during the first predraw.
        mDJContentView = new DJContentView(mActivity);
        mDJContentView.setBackgroundColor(Color.WHITE);//背景色
        mDJContentView.setMyhandler(mCaltemexHandler);
        mDJContentView.setMaxZoom(6.0f);
        mDJContentView.setValue("SET_FONTFILES_PATH", mSDPath + File.separator + DJFONTS_DIR + File.separator);
        // Joined with a comma, so affairId "123" and a null nodeName give "123,null".
        String value = mContentSignParam.affairId + "," + mContentSignParam.nodeName;//节点名称,可为空
        mDJContentView.setValue("PREDEF_NOTE_NAME", value);
        mDJContentView.setFreshAfterOpen(false);
        int openFile = 0;
        // Paths ending in ".aip" open through openTempFile and others through openFile. A result
        // of 0 or below only shows a toast, and the view is still added.
        if (mContentSignParam.aipFilePath.endsWith(".aip")) {
            openFile = mDJContentView.openTempFile(mContentSignParam.aipFilePath);
        } else {
            openFile = mDJContentView.openFile(mContentSignParam.aipFilePath);
        }
        if (openFile <= 0) {// 说明打开失败
            ToastCommonUtil.showToast(mActivity.getString(R.string.open_aip_file_failed));
        }
        mLlContent.addView(mDJContentView);//把电聚控件添加到布局中


        // An editable document asks for a licence silently (isInit true), so the first tap on sign
        // may not need to wait.
        if (canEdit()) {
            signAccredit(true);
        }
    }

    // 在收到AIP文件处理成功回调消息后，填充表单信息并设置笔属性
    private void onLoadAipFileSuccess() {
        /***处理表单信息**********************************************/
        if (null != mContentSignParam && !TextUtils.isEmpty(mContentSignParam.signDataStr)) {
            // signDataStr may be a JSON object or array; any other JSON value parses but fills
            // nothing. Parse errors are logged, and the baseline below is still recorded.
            try {
                Object json = new JSONTokener(mContentSignParam.signDataStr).nextValue();
                if (json instanceof JSONObject) {
                    // 键值对形式填充
                    JSONObject jsonMap = (JSONObject) json;
                    // In the object form each key is a field name, so {"order":"Y1"} sets field
                    // order to Y1.
                    Iterator<String> it = jsonMap.keys();
                    String key = "";
                    while (it.hasNext()) {
                        key = it.next();
                        String value = jsonMap.optString(key);
                        mDJContentView.setValue(key, value); // 设置值
                    }
                } else if (json instanceof JSONArray) {
                    // 数组形式填充，每项包含 name，type，value，align
                    JSONArray jsonArray = (JSONArray) json;
                    // optString returns "" for missing keys, so an item with another type is
                    // always set, possibly to "". An array value such as ["select2","select3"] is
                    // set as its JSON text.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // An element that is not an object throws, and the catch below skips every
                        // remaining item.
                        JSONObject item = jsonArray.getJSONObject(i);
                        if (null != item) {
                            String name = item.optString("name");
                            String value = item.optString("value");
                            String type = item.optString("type");
                            String align = item.optString("align");
                            if ("checkbox".equals(type)) {
                                handleCheckboxType(mDJContentView, name, value);
                            } else if ("radio".equals(type)) {
                                handleRadioType(mDJContentView, name, value);
                            } else if (null != value) {
                                mDJContentView.setValue(name, value.toString());
                            }
                            // Right alignment is sent as a second setValue carrying the property
                            // string, after the value itself.
                            if ("right".equals(align)) {
                                mDJContentView.setValue(name, ":PROP:HALIGN:2");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage(), e);
            }
            // Notes taken right after filling become the origin for change tracking; this only
            // happens when signDataStr is non-empty.
            CaltemexSignStateUtils.getInstance().setNodesOrigin(mStateKey, mContentSignParam.aipFilePath, getNotes());
        }
        /***处理表单信息OVER*******************************************/
        setupPenProp();
    }

    private void setupPenProp() {
        // The default width is 6, or 10 when density is 3.0 or more; a stored "penWidth" overrides
        // both.
        int defPenWidth = 6;
        if (getDeviceDensity() >= 3.0f) {
            defPenWidth = 10;
        }

        int penWidth = mSharedPreference.getInt("penWidth", defPenWidth); // 笔宽度
        // Stored without '#', so "FF0000" becomes "#FF0000". An unparsable colour throws inside
        // the try, so the pen attribute is skipped while finger writing and the refresh still
        // apply.
        String penColor = mSharedPreference.getString("penColorV1", "FF0000"); // 笔颜色
        boolean handWrite = mSharedPreference.getBoolean("RADIOHANDWRITE", true);  //是否启用手指书写
        mDJContentView.setUseFingerWrite(handWrite);

        try {
            mDJContentView.setPenAttr(penWidth, Color.parseColor("#" + penColor));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDJContentView.freshClearPDF();
    }

    private void handleCheckboxType(DJContentView dj, String name, Object valueObj) {
        try {
            // A null value becomes "0". Non-integer text such as "状态选中1" makes parseInt throw,
            // which is logged and leaves the field unchanged.
            String value = valueObj != null ? valueObj.toString() : "0";
            dj.setValueEx(name, 3,
                    Integer.parseInt(value), "");
        } catch (Exception e1) {
            LogUtils.e(TAG, e1.getMessage(), e1);
        }
    }

    private void handleRadioType(DJContentView dj, String itemName, Object valueObj) {
        if (valueObj == null) return;
        JSONArray arrray;
        try {
            // The value is either a JSON array of {"text","value"} objects, where each text names
            // a field and each value is parsed as an int, or a plain "0" or "1" for the item's own
            // named field, set as a checkbox is.
            arrray = new JSONArray(valueObj.toString());
            // Each element's own text field is set on its own; one bad element is logged and the
            // loop continues.
            for (int i = 0; i < arrray.length(); i++) {
                JSONObject js = arrray.getJSONObject(i);
                String name = js.optString("text");
                String value1 = js.optString("value");
                // 这里设置值
                try {
                    // valueObj is non-null here because of the check at the top, so value1 is
                    // always used; a missing "value" gives "", which fails parseInt and is logged.
                    String value = valueObj != null ? value1.toString() : "0";
                    dj.setValueEx(name, 3,
                            Integer.parseInt(value), "");
                } catch (Exception e1) {
                    LogUtils.e(TAG, e1.getMessage(), e1);
                }
            }
        } catch (Exception notArray) {
            // Plain values such as "1" fail to parse as an array and end up here. An element that
            // is not an object also ends up here, and the whole value is retried as a checkbox.
            handleCheckboxType(dj, itemName, valueObj);
        }
    }

    public boolean save() {
        // The plain save passes detectSign true, which sends flag 1 to saveFileEx.
        return save(true);
    }

    public synchronized boolean save(boolean detectSign) {
        // Returns false before the view exists and after destroy.
        if (mDJContentView == null) return false;

        // Notes are read before saving, and on success that string becomes the current snapshot
        // that isContentSavedAfterLastSave compares against.
        String oldNotes = getNotes();
        // 文档保存
        int saveFile = mDJContentView.saveFileEx(mContentSignParam.aipFilePath, detectSign ? 1 : 0);


        if (saveFile == 1) {
            CaltemexSignStateUtils.getInstance().setNodesCur(mStateKey, oldNotes);
            mDJContentView.freshClearReadyPDF();
        } else {
            ToastCommonUtil.showToast(mActivity.getString(R.string.save_fail));
            return false;
        }
        return true;
    }

    // 电子签章授权
    private void signAccredit(boolean isInit) {
        // Only user-started requests show the dialog. When already licensed, the thread skips the
        // network and posts an empty message.
        if (!mProgressDialog.isShowing() && !isInit) mProgressDialog.show();
        // 授权需要联网，放到子线程执行
        new Thread() {
            @Override
            public void run() {
                super.run();
                String message = "";
                // 判断是否已经授权了
                if (!mAccredit) {
                    try {
                        if (canEdit()) {
                            // 联系授权服务器获取结果  获取结果为ok说明授权成功
                            if (!"".equals(mContentSignParam.aipValidateUrl) && !"".equals(mContentSignParam.aipValidateName)) {
                                message = mDJContentView.getLicOnline(mContentSignParam.aipValidateUrl, mContentSignParam.aipValidateName);
                            }
                            if (!message.equals("ok")) {// 说明没有授权
                                if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0)) {
                                    String url = mContentSignParam.baseUrl + "/rentedex/rest/edocResource/djAgent";
                                    message = getLicenceNew(url);
                                } else {
                                    String url = mContentSignParam.baseUrl + "/dj.jsp";
                                    message = mDJContentView.httpLoginCanForword(url, mContentSignParam.userName);
                                }

                                if ("ok".equals(message)) {
                                    mAccredit = true;
                                } else {
                                    mAccredit = false;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Results go back to the handler thread, and toasts appear only for user-started
                // requests. Text about the device switch time is shown with "android:X-:" and
                // "X-:" removed. Text about too few remaining users maps to sign_auth_num_exceed.
                // Exactly "x-未能生成授权" maps to sign_not_auth, any other non-empty text is shown as
                // it is, and an empty message also maps to sign_not_auth.
                final String finalMessage = message;
                mCaltemexHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
                        if (!isInit) {
                            if (mAccredit) {
                                mDJContentView.setCurrAction(4);
                                mCbSign.setChecked(true);
                            } else {
                                mDJContentView.setCurrAction(0);
                                mCbSign.setChecked(false);//不能电子签批
                                if (!TextUtils.isEmpty(finalMessage) && finalMessage.contains("用户切换设备时间低于2小时"))
                                    ToastCommonUtil.showToast(finalMessage.replaceAll("android:X-:", "").replaceAll("X-:", ""));
                                else if (!TextUtils.isEmpty(finalMessage) && finalMessage.contains("服务器剩余用户数不足"))
                                    ToastCommonUtil.showToast(mActivity.getString(R.string.sign_auth_num_exceed));
                                else if (!finalMessage.isEmpty() && finalMessage.length() > 0) {
                                    if (finalMessage.equals("x-未能生成授权"))
                                        ToastCommonUtil.showToast(mActivity.getString(R.string.sign_not_auth));
                                    else
                                        ToastCommonUtil.showToast(finalMessage);
                                } else
                                    ToastCommonUtil.showToast(mActivity.getString(R.string.sign_not_auth));
                            }
                        }
                    }
                });
            }
        }.start();
    }

    private String getLicenceNew(String url) throws UnsupportedEncodingException {
        // permitAll applies to the calling thread, the licence worker here, so the synchronous
        // HTTP call below is not flagged by StrictMode.
        StrictMode.ThreadPolicy newThreadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(newThreadPolicy);


        // 获取设备号
        String deviceID = null;
        // getserialnoEx, reached by reflection, replaces this value when it can be called; if
        // reflection fails the first value stays, and an empty result falls back to a fixed ID.
        deviceID = mDJContentView.getserialno();

        // 通过反射获取扩展设备号
        try {
            Method method = DJContentView.class.getDeclaredMethod("getserialnoEx");
            method.setAccessible(true);
            deviceID = (String) method.invoke(mDJContentView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(deviceID))
            deviceID = "99999999";
        // 获取时间
        final long now = new Date().getTime();
        // For example, device "ABC", user "u1" and time 123 give "ABC;u1;123;". This is encoded as
        // GBK, encrypted to Base64 by EncUtil and sent as {"encdata": ...}.
        String authCode = deviceID + ";" + mContentSignParam.userName + ";" + now + ";";
        String message;
        message = new EncUtil().encDataBase64(authCode.getBytes("gbk"));

        // key值为encdata，内容为加密后的base64编码字符串
        JSONObject params = new JSONObject();
        try {
            params.put("encdata", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String resultStr;
        // 调用授权接口
        try {
            // A non-zero "code" returns the server's "message". Code 0 with an empty "data", a
            // network error or a parse error all return the "x-" failure text.
            resultStr = OkHttpRequestUtil.postSyncString(url, params.toString());
            if (new JSONObject(resultStr).getInt("code") != 0)
                return new JSONObject(resultStr).optString("message");
            resultStr = new JSONObject(resultStr).optString("data");

            if (resultStr.equals("")) return "x-未能生成授权";
        } catch (Exception e) {
            e.printStackTrace();
            return "x-未能生成授权";
        }
        // 根据返回 进行处理
        String deRes = new String(new EncUtil().decData(resultStr), "gbk");

        LogUtils.d(TAG, "签批服务器返回信息长度：" + deRes.length());
        if (!deRes.startsWith("android:"))
            return deRes;
        else {
            if (deRes.startsWith("android:x-") || deRes.startsWith("android:X-"))
                return deRes.substring(8);
            else {
                deRes = deRes.substring(8);
                // Otherwise the remainder needs at least four ';' parts. Part 3 must equal the
                // timestamp sent, which ties the reply to this request. A non-numeric part 3
                // throws out of this method into signAccredit's catch.
                String[] resArr = deRes.split(";");
                if (resArr.length < 4) return "x-服务器返回信息有误";
                // 检查时间正确性
                long time = Long.parseLong(resArr[3]);
                if (time != now)
                    return "x-授权过程出错,数据被篡改";
                // Stays -1 when the reflective verifyLic call fails, so that path counts as a
                // verification failure.
                int errorcode = -1;
                try {
                    Method method = DJContentView.class.getDeclaredMethod("verifyLic", String.class, String.class);
                    method.setAccessible(true);
                    errorcode = (int) method.invoke(mDJContentView, deviceID, resArr[2]);
                } catch (Exception e) {
                    LogUtils.e(TAG, e.getMessage(), e);
                }
                // 只有授权成功的情况下才能进行后续的处理
                if (errorcode == 1) {
                    // 登陆
                    int loginResult = mDJContentView.login(mContentSignParam.userName, 2, "");

                    if (loginResult == 1) {
                        // 手写签批模式
                        try {
                            Field field = DJContentView.class.getDeclaredField("seal_handwriting");
                            field.setAccessible(true);
                            field.set(mDJContentView, Integer.valueOf(resArr[1]));
                        } catch (Exception e) {
                            LogUtils.e(TAG, e.getMessage(), e);
                        }
                        return "ok";
                    } else
                        return "x-login错误码：" + loginResult;
                } else {// 失败
                    // 手写签批模式
                    try {
                        // After a failed verification seal_handwriting is reset to 0.
                        Field field = DJContentView.class.getDeclaredField("seal_handwriting");
                        field.setAccessible(true);
                        field.set(mDJContentView, Integer.valueOf(0));
                    } catch (Exception e) {
                        LogUtils.e(TAG, e.getMessage(), e);
                    }
                    return "x-验证授权时错误码：" + errorcode;
                }
            }
        }
    }

    private String getSDCardPath(Context context) {
        // Uses the external storage root when it is mounted, otherwise the app's files directory;
        // fonts are expected under that root plus dianjufonts.
        boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (exist) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            return context.getFilesDir().getAbsolutePath();
        }
    }

    private float getDeviceDensity() {
        // For example, xxhdpi screens report 3.0, which selects the wider default pen.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }


    public static <T> T jsonStringToPojo(String jsonString, Class<T> clazz) {
        T javaBean = null;
        try {
            // Returns null for null or empty text and for Gson parse errors, which are logged.
            // Other runtime exceptions propagate, and checkInitData catches them.
            if ((jsonString != null) && (!"".equals(jsonString)))
                javaBean = new GsonBuilder().create().fromJson(jsonString, clazz);
        } catch (JsonParseException e) {
            LogUtils.e("ContentSignActivity", e.getMessage(), e);
        }
        return javaBean;
    }

    /**
     * Created on first use and reused. It shares mSharedPreference, so the settings it writes are
     * the ones setupPenProp reads.
     */
    private CaltemexSignSettingPopWindow mCaltemexSignSettingPopWindow;

    private void showMoreOptView() {
        if (mCaltemexSignSettingPopWindow == null) {
            mCaltemexSignSettingPopWindow = new CaltemexSignSettingPopWindow(mActivity, mSharedPreference);
        }
        // Each callback ignores its argument and re-reads all three settings through setupPenProp.
        mCaltemexSignSettingPopWindow.show(mLlMoreOpt, new CaltemexSignSettingPopWindow.OnSignSettingPopListener() {
            @Override
            public void onUseFingerChanged(boolean useFinger) {
                setupPenProp();
            }

            @Override
            public void onPenWidthChanged(int width) {
                setupPenProp();
            }

            @Override
            public void onPenColorChanged(String color) {
                setupPenProp();
            }
        });
    }

    /**
     * 获取当前用户的手写批注节点及其修改时间
     */
    public String getNotes() {
        if (mDJContentView == null) return "";
        // Builds "note,time;" for each of the user's hand notes, for example "n1,t1;n2,t2;". A
        // null time from getModifyTime prints as "null". The result is "" when there are no notes
        // or no view, and this string is what change tracking compares.
        List<String> notes = mDJContentView.getUserFSHandNodes(mContentSignParam.userName);
        String strNotes = "";
        if (null != notes && notes.size() > 0) {
            StringBuilder tmp = new StringBuilder();
            for (String note : notes) {
                String modifyTime = getModifyTime(mDJContentView, note);
                String value = String.format("%s,%s", note, modifyTime);
                tmp.append(value).append(";");
            }
            strNotes = tmp.toString();
        }
        return strNotes;
    }

    public String getModifyTime(DJContentView anYunContentView, String notename) {
        try {
            // Returns null when the detail is empty or starts with "errorcode", "" when it has
            // fewer than nine comma parts, and otherwise the ninth part, so "a,b,c,d,e,f,g,h,T"
            // gives "T".
            String notedetail = anYunContentView.getValueEx(notename, 127, "", 0, "");
            if (TextUtils.isEmpty(notedetail) || notedetail.startsWith("errorcode")) return null;
            String[] arrDetail = notedetail.split(",");
            if (arrDetail == null || arrDetail.length < 9 || arrDetail[8] == null)
                return "";
            return arrDetail[8];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * onGoBack comes from cancelling the progress dialog, and onEditing from every change of
     * cb_sign.
     */
    public interface ContentSignListener {
        void onGoBack();

        void onEditing(boolean isEditing);
    }

    /**
     * 签名数据示例：
     * [{"name":"03","type":"checkbox","value":"状态选中1","align":"right"},
     * {"name":"order","value":"Y20210014"},
     * {"name":"order1","value":["select2","select3"]},
     * {"name":"首页","type":"checkbox","value":"1"},
     * {"name":"选中","type":"radio","value":"0"},
     * {"name":"都可以","value":"1","type":"radio"},
     * {"name":"测试name","value":"1","type":"checkbox"},
     * {"name":"选中","value":"1","type":"radio"},
     * {"name":"必选附件","type":"checkbox","value":"0"},
     * {"name":"选中","value":"1","type":"radio"}]
     */
    public class ContentSignParam {
        /**
         * Filled by Gson in checkInitData. Every field is a String, so flags such as canEdit and
         * affairState are compared as text, and aipFilePath is both opened and saved over.
         */
        public String baseUrl;
        public String signDataStr;
        public String affairId;
        public String aipFilePath;  //原文
        public String nodeName;
        public String aipValidateUrl;//电子签章授权地址  授权服务器
        public String aipValidateName; //电子签章授权名称
        public String userName;
        public String canEdit;
        public String affairState;
    }
}

/*
 * Hosts a reader for meeting material: it opens PDF, OFD and AIP files in a DJContentView and lets
 * the user browse, annotate, sign, erase and bookmark them. It can also mirror the view between a
 * presider and followers during screen sync. Startup runs parseIntentData and builds the nav bars,
 * then waits for the container's first pre-draw to call loadFile; after handler message 10001
 * arrives, the remaining loading runs (outline, login, server or offline data, agenda tree,
 * history annotations). Online data comes through PMDataUtils callbacks, and offline data comes
 * from intent extras and OfflineDataUtils. Sync commands arrive on binder threads through
 * MessageListener and ConnectionListener and are replayed on the UI thread. Local page moves and
 * edits are pushed out through PMCommunicateUtils while syncing.
 */
package com.rentedex.cmp.downloadManagement.pm.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltemex.showpdf.DJContentView;
import com.google.gson.reflect.TypeToken;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.CMPStatusBarUtiles;
import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.downloadManagement.OfflineDataUtils;
import com.rentedex.cmp.downloadManagement.pm.communicate.PMCommunicateClient;
import com.rentedex.cmp.downloadManagement.pm.communicate.common.constant.Constants;
import com.rentedex.cmp.downloadManagement.pm.communicate.common.domain.PMMessage;
import com.rentedex.cmp.downloadManagement.pm.communicate.manager.PMIConnectionListener;
import com.rentedex.cmp.downloadManagement.pm.communicate.manager.PMIMessageListener;
import com.rentedex.cmp.downloadManagement.pm.model.PMAttach;
import com.rentedex.cmp.downloadManagement.pm.model.PMBookMark;
import com.rentedex.cmp.downloadManagement.pm.model.PMChapter;
import com.rentedex.cmp.downloadManagement.pm.model.PMCommunicateData;
import com.rentedex.cmp.downloadManagement.pm.model.PMH5TreeData;
import com.rentedex.cmp.downloadManagement.pm.model.PMSign;
import com.rentedex.cmp.downloadManagement.pm.model.PMVoteInfo;
import com.rentedex.cmp.downloadManagement.pm.utils.PMAnnotationViewUtils;
import com.rentedex.cmp.downloadManagement.pm.utils.PMAttachListViewUtils;
import com.rentedex.cmp.downloadManagement.pm.utils.PMBaseCallback;
import com.rentedex.cmp.downloadManagement.pm.utils.PMBookMarkViewUtils;
import com.rentedex.cmp.downloadManagement.pm.utils.PMCommunicateUtils;
import com.rentedex.cmp.downloadManagement.pm.utils.PMDataUtils;
import com.rentedex.cmp.downloadManagement.pm.utils.PMDateUtils;
import com.rentedex.cmp.downloadManagement.pm.utils.PMDebugHookUtils;
import com.rentedex.cmp.downloadManagement.pm.utils.PMDownloadOpenListener;
import com.rentedex.cmp.downloadManagement.pm.utils.PMFileDownloadUtils;
import com.rentedex.cmp.downloadManagement.pm.utils.PMFontUtils;
import com.rentedex.cmp.downloadManagement.pm.utils.PMHistoryAnnotationViewUtils;
import com.rentedex.cmp.downloadManagement.pm.utils.PMLogUtils;
import com.rentedex.cmp.downloadManagement.pm.utils.PMMeetingStateViewUtils;
import com.rentedex.cmp.downloadManagement.pm.utils.PMOutlineViewUtils;
import com.rentedex.cmp.downloadManagement.pm.utils.PMReaderListener;
import com.rentedex.cmp.downloadManagement.pm.utils.PMSyncScreenUtils;
import com.rentedex.cmp.downloadManagement.pm.utils.PMThumbViewUtils;
import com.rentedex.cmp.downloadManagement.pm.utils.PMTreeDataParser;
import com.rentedex.cmp.downloadManagement.pm.utils.PMViewUtils;
import com.rentedex.cmp.downloadManagement.pm.view.PMBookMarkAddDialog;
import com.rentedex.cmp.downloadManagement.pm.view.PMChangePageDialog;
import com.rentedex.cmp.downloadManagement.pm.view.PMConfirmDialog;
import com.rentedex.cmp.downloadManagement.pm.view.PMDisconnectedTipDialog;
import com.rentedex.cmp.downloadManagement.pm.view.PMFloatOptBottomView;
import com.rentedex.cmp.downloadManagement.pm.view.PMPenAttriDialog;
import com.rentedex.cmp.downloadManagement.pm.view.PMSearchView;
import com.rentedex.cmp.downloadmanagment.R;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.m3_base.utils.FilePathUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click, attachment-list, bookmark, outline and radio-group listener for its own
 * views, so most user input comes back into this one class and shares its fields.
 */
public class PMCalteMexReaderActivity extends CMPBaseActivity implements
        View.OnClickListener,
        PMAttachListViewUtils.OnAttachItemClickListener,
        PMBookMarkViewUtils.OnBookMarkItemListener,
        PMOutlineViewUtils.OutlineViewListener,
        RadioGroup.OnCheckedChangeListener {
    public static final int RESULT_CODE_SAVE = 200;
    private static final String EXT_PDF = ".pdf";
    private static final int BOOKMARK_ADD = 1;
    private static final int BOOKMARK_DEL = 2;
    private static final String EXT_AIP = ".aip";
    private static final String EXT_OFD = ".ofd";
    /**
     * Codes that saveAs's worker thread posts to mMyHandler; both cases close the progress dialog
     * and show a toast on the main thread.
     */
    private static final int SAVE_FILE_SUCCCESS = 55501;
    private static final int SAVE_FILE_FAILED = 55502;
    /**
     * The only value this class ever assigns to mAutoType; externalEvent opens the annotation
     * editor on release only while mAutoType equals it.
     */
    public static final int AUTO_WORD = 1;
    /**
     * Created by the first loadFile and reused for every later document; finish() disposes it and
     * sets it to null, which is why handler cases and the touch listener check it for null first.
     */
    private DJContentView mContentView;
    /**
     * Outline of the open document, rebuilt after each PDF or OFD open; an AIP open leaves the
     * previous list in place.
     */
    private List<PMChapter> mChapterList;
    /**
     * Inflated from a ViewStub on first use in showSearchView, so it stays null until the search
     * button is pressed once.
     */
    private PMSearchView mSearchView;
    private List<PMAttach> mAttachList;
    /**
     * Earlier annotated versions of the current material, refilled by loadHistoryAnnotation; the
     * button that opens this list stays hidden while it is empty.
     */
    private List<PMAttach> mHistoryAnnotationAttachList;
    private PMHistoryAnnotationViewUtils mHistoryAnnotationViewUtils;
    /**
     * Holds every bookmark, including offline entries with state 2, which offlineDelBookmark uses
     * to mark removal; every view receives a filtered copy without those.
     */
    private List<PMBookMark> mBookMarkList;
    /**
     * The panel helpers are created lazily on first use and then reused, so most code checks them
     * for null before hiding them.
     */
    private PMOutlineViewUtils mPMOutlineViewUtils;
    private PMThumbViewUtils mPMThumbViewUtils;
    private PMAttachListViewUtils mPMAttachListViewUtils;
    private PMBookMarkViewUtils mPMBookMarkViewUtils;
    private int mAutoType = AUTO_WORD;
    /**
     * Search cursor state: 1 means the next search starts fresh from the current page, 0 continues
     * over the whole document, and 2 follows a search that found nothing; searchText reads and
     * writes it.
     */
    private int mFirstSearch = 1;
    private PMAttach mCurAttach;
    /**
     * Cached result of the content view login; the post-open handler resets it to false so each
     * newly opened document logs in again.
     */
    private boolean mLogined;
    /**
     * Holds only the most recently shown progress dialog; hideProgress dismisses this one
     * reference.
     */
    private Dialog mProgressDialog;
    /**
     * Last searched text; typing a different one while a search is in progress resets mFirstSearch
     * to 1.
     */
    private String mSearchOldKey = "";
    private String mUserName;
    private int mTvSyncScreenLastVisibility;
    private int mTvApplySyncScreenLastVisibility;
    /**
     * Lower-case extensions with their leading dot; onAttachChange compares both filename
     * extensions and the attachment's file type against them.
     */
    private List<String> mAllowFileTypeList = Arrays.asList(EXT_AIP, EXT_PDF, EXT_OFD);
    /**
     * Dialogs are created once and kept; their listeners are replaced on each use so they act on
     * current values, and onDestroy dismisses them.
     */
    private PMConfirmDialog mDelBookmarkConfirmDialog;
    private PMBookMarkAddDialog mBookMarkAddDialog;
    private PMChangePageDialog mChangePageDialog;
    private PMPenAttriDialog mPenAttriDialog;
    /**
     * Guards onCaltemexContentPredraw so the first document loads once even if the pre-draw
     * callback runs again.
     */
    private boolean mDJContentViewAdded;
    private TextView mTvAttachList, mTvHistoryAnnotation, mTvRevoke, mTvSaveAs, mTvSave, mTvPenAttri,
            mTvAddBookMark, mTvAllBookMark, mTvWordSearch, mTvPagination,
            mTvThumb, mTvSyncScreen, mTvApplySyncScreen, mTvJoinSyncScreen, mTvSyncTip;
    private FrameLayout mFlTopNavThirdH, mFlTopNavThirdV;
    private LinearLayout mllTopNavThird;
    private PMAnnotationViewUtils mPMAnnotationViewUtils;
    private View mViewErase;
    /**
     * Set when annotations, signatures or undo changed the document, cleared by loadFile and
     * successful saves; close, back and attachment switches prompt to save while it is set and the
     * material is editable.
     */
    private boolean mDataChanged;
    private ConnectionListener mConnectionListener;
    private MessageListener mMessageListener;
    /**
     * Touch-down position and time, recorded by changeFloatOptBtnVisible so it can tell a tap from
     * a drag or long press.
     */
    private float mContentViewTouchDownX;
    private float mContentViewTouchDownY;
    private long mContentViewTouchDownTime = 0;
    private RadioGroup mRgTopNavSecond;
    private RadioButton mRbBrowser, mRbAnnotation, mRbRubber, mRbSign;
    private View mLineTopNavSecond;
    private LinearLayout mLlTopNavSecond;
    private View mViewCloseDivider;
    /**
     * Zoom read right after a document opens; checkSyncAction restores it before locking zoom for
     * a presider's sync.
     */
    private float mDefaultZoomValue = 0;
    private PMFloatOptBottomView mFloatOptBottomView;
    private View mLLSyncBtn;
    private TextView mTvGotoVote;
    private PMConfirmDialog mSaveConfirmDialog;
    private TextView mTvContentTopTip;
    /**
     * Agenda tree built by loadAgendaAttachTreeM3 or offlineShowAttTree; null until one of them
     * has run, and replaced on every load.
     */
    private PMTreeDataParser mTreeDataParser;
    private ConstraintLayout mClTopNavFirst;
    /**
     * When true this reader follows a presider: a mask swallows touches, most controls are hidden
     * and the content is driven by incoming messages. Within this class only finish() assigns it,
     * setting it to false.
     */
    protected boolean mSyncScreenLocked;
    /**
     * Auth code of the first opened attachment; onAttachChange copies it onto any attachment
     * chosen later so loadFile's verifyUc has a code.
     */
    private String mAuthCode;
    private PMConfirmDialog mMasterMaterialNotExistDialog;
    private PMConfirmDialog mStartSyncConfirmDialog;
    private PMConfirmDialog mStopSyncConfirmDialog;
    private PMDisconnectedTipDialog mDisconnectedTipDialog;
    private int mMeetingType;
    /**
     * Origin of the first attachment, passed with every agenda tree request.
     */
    private String mBeFrom;
    /**
     * -1 until the user first toggles the floating bar with a tap; afterwards
     * onConfigurationChanged reapplies the bar's visibility to the nav rows for the new
     * orientation.
     */
    private int mFloatButtonVisibility = -1;
    /**
     * Parent of the content view; its tag holds an attachment that loadFile opened but that is not
     * yet mCurAttach, and the post-open handler swaps it in.
     */
    private RelativeLayout mLlDjContainer;
    private int mStartSyncBtnLastVisibilityState;
    /**
     * True when the intent extra model equals offline; offline readers read signatures, bookmarks
     * and the tree from extras and save through OfflineDataUtils instead of server requests.
     */
    private boolean mIsOfflineModel = false;
    private String mOfflineUserId = "";
    private String mOfflienMeetingId = "";
    /**
     * Created as an activity field on the main thread, so it runs on the main looper; loadFile
     * registers it with the content view through setMyhandler, and saveAs posts its save results
     * here.
     */
    private Handler mMyHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Post-open setup. When arg1 is 1 the work is delayed 200 ms and runs in a
                // Runnable; any other arg1 only closes the progress dialog.
                case 10001:
                    // finish() may already have disposed the view, so the message only closes the
                    // progress dialog.
                    if (mContentView == null) {
                        hideProgress();
                        return;
                    }


                    if (msg.arg1 == 1) {
                        mMyHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A blank watermark is set first; a locked reader then
                                    // requests its own watermark, while an unlocked one receives
                                    // its watermark later from requestMainData.
                                    setupWaterMark("");
                                    getSyncLockedWaterMark();

                                    // Kept so checkSyncAction can reset to this zoom before it
                                    // disables zooming.
                                    mDefaultZoomValue = mContentView.getCurrZoom();

                                    if (mFloatOptBottomView != null) {
                                        mFloatOptBottomView.setTotalPage(mContentView.getPageCount());
                                        mFloatOptBottomView.setPosition(mContentView.getCurrPage(), 0);
                                    }

                                    // Locked readers accept the sync, show who leads it, adopt a
                                    // newly opened attachment and log in; both exits return before
                                    // the outline, bookmarks, annotations and history are loaded.
                                    if (mSyncScreenLocked) {
                                        // 锁定同步至屏状态
                                        PMCommunicateUtils.getInstance().acceptSync(getApplicationContext());
                                        if (mCurAttach.getMeetingType() == 1) {
                                            mTvSyncTip.setText(R.string.pm_sync_prepared_tip_no_p);
                                        } else {
                                            mTvSyncTip.setText(getString(R.string.pm_sync_prepared_tip, PMCommunicateUtils.getInstance().getPresiderName()));
                                        }
                                        mTvSyncTip.setVisibility(View.VISIBLE);

                                        // loadFile stores the attachment it opened in the tag when
                                        // it differs from mCurAttach; it becomes current now that
                                        // opening succeeded. When the tag already is mCurAttach
                                        // nothing changes.
                                        if (mLlDjContainer.getTag() != null && mLlDjContainer.getTag() != mCurAttach) {
                                            PMAttach attach = (PMAttach) mLlDjContainer.getTag();
                                            mCurAttach.setCurOpen(false);
                                            mCurAttach = attach;
                                            mCurAttach.setCurOpen(true);
                                        }

                                        // Unlike the unlocked path, the locked path closes the
                                        // loading dialog here because no history request follows.
                                        hideProgress();

                                        mLogined = false;
                                        if (!checkLogin()) {
                                            PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_dj_login_failed);
                                            return;
                                        }

                                        return;
                                    }

                                    // Same swap for unlocked readers, plus a reset of panels and
                                    // edit mode and a refreshed attachment list.
                                    if (mLlDjContainer.getTag() != null && mLlDjContainer.getTag() != mCurAttach) {
                                        PMAttach attach = (PMAttach) mLlDjContainer.getTag();
                                        mCurAttach.setCurOpen(false);
                                        mCurAttach = attach;
                                        mCurAttach.setCurOpen(true);

                                        resetView();

                                        if (mPMAttachListViewUtils != null) {
                                            mPMAttachListViewUtils.refreshData();
                                        }

                                        // A presider who is already syncing re-invites followers
                                        // with the new material and origin JSON so they switch
                                        // along.
                                        if (PMCommunicateUtils.getInstance().isSyncing()
                                                && PMCommunicateUtils.getInstance().isPersider()) {
                                            PMCommunicateUtils.getInstance().inviteSync(getApplicationContext(), "", mCurAttach.getMaterialId(), mCurAttach.getOriginJson());
                                        }
                                    }

                                    //获取大纲
                                    if (mCurAttach.getFilePath().toLowerCase().endsWith(EXT_PDF)) {
                                        mChapterList = PMDataUtils.getPDFChapters(mContentView);
                                    } else if (mCurAttach.getFilePath().toLowerCase().endsWith(EXT_OFD)) {
                                        String outlineXml = mContentView.getValueEx("SAVE_OUTLINELIST_TO_XML", 2, "", 0, "");
                                        if (!TextUtils.isEmpty(outlineXml) && !outlineXml.startsWith("errorcode")) {
                                            mChapterList = PMDataUtils.getOFDChapters(outlineXml);
                                        } else {
                                            mChapterList = null;
                                        }
                                    }

                                    // Forces a fresh login for the new document; a failure only
                                    // shows a toast, and loading continues.
                                    mLogined = false;
                                    if (!checkLogin()) {
                                        PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_dj_login_failed);
                                    }

                                    // Both attachment lists are told which file is open so they
                                    // can mark it.
                                    if (mPMAttachListViewUtils != null) {
                                        mPMAttachListViewUtils.setCurrAttachFileId(mCurAttach.getFileId());
                                    }

                                    if (mHistoryAnnotationViewUtils != null) {
                                        mHistoryAnnotationViewUtils.setCurrAttachFileId(mCurAttach.getFileId());
                                    }

                                    // Offline data comes from intent extras; online, one server
                                    // call fills annotations, bookmarks, watermark and sync
                                    // buttons.
                                    if (mIsOfflineModel) {
                                        offlineSign();
                                        offlineBookMarks();
                                        offlineShowAttTree();
                                    } else {
                                        requestMainData();
                                    }

                                    // Online, the progress dialog started by
                                    // onCaltemexContentPredraw or changeAttach is closed by
                                    // loadHistoryAnnotation's callback. Only offline mode closes
                                    // it here.
                                    if (!mIsOfflineModel) {
                                        loadHistoryAnnotation(mCurAttach);
                                    } else {
                                        hideProgress();
                                    }
                                } catch (Exception e) {
                                    // Clearing the tag keeps a half-opened attachment from being
                                    // swapped in by a later open.
                                    LogUtils.e(e.getMessage(), e);
                                    mLlDjContainer.setTag(null);

                                    hideProgress();
                                }
                            }
                        }, 200);
                    } else {
                        hideProgress();
                    }
                    break;
                // Marks the document changed and, while syncing, broadcasts the updated signature
                // data; case 100111 does the same.
                case 10011:
                    mDataChanged = true;

                    sendSignData();
                    break;
                case 10012:
                case 10013:
                    if (mContentView != null) {
                        mContentView.check(mContentView.xukuangnode, 2);
                        mContentView.freshClearReadyPDF();
                    }
                    break;
                // Pushes the view's current page and y to the floating bar and, for a presider who
                // is syncing, to followers; any error is only logged.
                case 10014:
                    try {
                        if (mContentView != null) {
                            int pageNum = mContentView.getCurrPage();
                            int position_y = mContentView.getPositionY();

                            if (mFloatOptBottomView != null) {
                                mFloatOptBottomView.setPosition(pageNum, position_y);
                            }

                            if (PMCommunicateUtils.getInstance().isPersiderSyncing()) {
                                PMCommunicateData data = new PMCommunicateData();
                                data.setP(pageNum);
                                data.setY(position_y);
                                PMCommunicateUtils.getInstance().sendReaderPosition(getApplicationContext(), data, "");
                            }
                        }
                    } catch (Throwable e) {
                        LogUtils.e(TAG, "DRAG_MULTIPAGE: " + e.getMessage(), e);
                    }
                    break;
                // msg.obj must be the node XML; the node is deleted, the view redrawn and the tool
                // reset to action 0, the one the browse button sets.
                case 10021:
                    if (mContentView != null) {


                        String xmlData = (String) msg.obj;

                        mContentView.delNode(xmlData);

                        mContentView.freshClearReadyPDF();
                        mContentView.setCurrAction(0);

                    }
                    break;
                case SAVE_FILE_SUCCCESS:
                    hideProgress();
                    PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_save_to_my_file);
                    break;
                case SAVE_FILE_FAILED:
                    hideProgress();
                    PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_save_file_failed);
                    break;
                case 100111:
                    mDataChanged = true;
                    sendSignData();
                    break;
                default:
                    break;
            }


        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones that are not sync-locked always request landscape; tablets and locked readers
        // take the orientation extra in parseIntentData instead.
        if (!DeviceUtils.isPad(this) && !mSyncScreenLocked) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.pm_activity_caltemex_reader);

        CMPStatusBarUtiles.setStatusBarBackgroundColor(this, R.color.pm_color_primary);

        mUserName = CMPUserInfoManager.getUserInfo().getUserName();
        // parseIntentData fails unless an attachment flagged curOpen has a file id, material id,
        // origin JSON, file path and auth code, so every later step can assume mCurAttach is set.
        if (!parseIntentData()) {
            finish();
            return;
        }

        // 初始化视图
        initTopNavBtnView();
        // Only registers a pre-draw hook; the document itself opens when the first frame is about
        // to draw.
        initFileContentView();
        // Wires the sync buttons that onResume and requestMainData later show or hide.
        initSyncScreenView();

        // 复制字体
        Constants.CACHED_THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                // Fonts are copied on a pool thread; loadFile points the view at the same font
                // directory through PMFontUtils.getFontPath.
                PMFontUtils.copyFonts(getApplicationContext());
            }
        });

        // 注册连接监听器
        mConnectionListener = new ConnectionListener();
        // Both listeners are removed again in finish(), which every close path goes through.
        PMCommunicateClient.getInstance().addConnectionListener(mConnectionListener);
        // 注册消息监听器
        mMessageListener = new MessageListener();
        PMCommunicateClient.getInstance().addMessageListener(mMessageListener);

        PMDebugHookUtils.init(PMCalteMexReaderActivity.this, mClTopNavFirst);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Online readers re-check sync button state on every resume, passing the current
        // visibilities as the values to fall back on.
        if (!mIsOfflineModel) {
            checkSyncStatus(mTvSyncScreen.getVisibility(), mTvApplySyncScreen.getVisibility());
        }
    }

    /**
     * 解析传入的数据
     */
    private boolean parseIntentData() {
        // 设置屏幕方向
        if (DeviceUtils.isPad(this) || mSyncScreenLocked) {
            // Only tablets and locked readers honour the extra: 1 requests portrait, 2 landscape,
            // and the default 0 leaves the orientation as it is.
            int orientation = getIntent().getIntExtra("orientation", 0);
            if (orientation == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation == 2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        // When several attachments are flagged curOpen the last one wins; when none is, mCurAttach
        // stays null and parseCurrOpenAttachData fails.
        mAttachList = getIntent().getParcelableArrayListExtra("attachList");
        if (mAttachList != null && mAttachList.size() > 0) {
            for (PMAttach attach : mAttachList) {
                if (attach.isCurOpen()) {
                    mCurAttach = attach;
                }
            }
        }

        if (mCurAttach != null) {
            // Taken from the first attachment and later copied onto every attachment opened from
            // the lists.
            mAuthCode = mCurAttach.getDjAuthCode();
            mMeetingType = mCurAttach.getMeetingType();
        }

        mIsOfflineModel = "offline".equals(getIntent().getStringExtra("model"));
        // Offline ids stay strings here; offlineAddBookmarks converts them with Long.valueOf,
        // which throws NumberFormatException for non-numeric text.
        mOfflineUserId = getIntent().getStringExtra("userId");
        mOfflienMeetingId = getIntent().getStringExtra("meetingId");
        mBeFrom = mCurAttach != null ? mCurAttach.getBeFrom() : null;


        return parseCurrOpenAttachData(mCurAttach);
    }

    /**
     * Validates an attachment before it is opened; checks run in order and stop at the first
     * failure, each with its own toast. It also refreshes mUserName, which login and signature
     * export use.
     */
    private boolean parseCurrOpenAttachData(PMAttach attach) {
        mUserName = CMPUserInfoManager.getUserInfo().getUserName();

        if (attach == null
                || TextUtils.isEmpty(attach.getFileId())
                || TextUtils.isEmpty(attach.getMaterialId())
                || TextUtils.isEmpty(attach.getOriginJson())) {
            PMViewUtils.showCenterToast(this, R.string.pm_load_data_failed);
            return false;
        }

        if (TextUtils.isEmpty(attach.getFilePath())) {
            PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_open_file_failed);
            return false;
        }

        if (TextUtils.isEmpty(attach.getDjAuthCode())) {
            PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_auth_failed);
            return false;
        }

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CMPStatusBarUtiles.cancelStatusBarAutoHide(this, false);

        // On phones that are not locked, landscape is requested again and the layout is treated as
        // landscape whatever the new configuration says; locked readers keep their layout as it
        // is.
        boolean landscapre = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (!DeviceUtils.isPad(this) && !mSyncScreenLocked) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            landscapre = true;
        }
        if (mSyncScreenLocked) {
            return;
        }

        setUpOrientationChangeView(landscapre);

        // 同步状态下转屏
        if (PMCommunicateUtils.getInstance().isPersiderSyncing() && mContentView != null) {
            // Page and y are set first; when getPosition returns three values they are replaced by
            // its page, x and y, and the zoom is added so followers match the presider exactly.
            PMCommunicateData data = new PMCommunicateData();
            data.setP(mContentView.getCurrPage());
            data.setY(mContentView.getPositionY());

            float currZoom = mContentView.getCurrZoom();
            int[] position = mContentView.getPosition();
            if (position.length == 3) {
                data.setP(position[0]);
                data.setX(position[1]);
                data.setY(position[2]);
            }
            data.setZm(currZoom);

            PMCommunicateUtils.getInstance().sendReaderPosition(getApplicationContext(), data, "");
        }

        // Reapplies the bar's current visibility to the nav rows, whose handling differs between
        // landscape and portrait.
        if (mFloatButtonVisibility >= 0) {
            changeFloatButtonVisibility(mFloatOptBottomView.getVisibility());
        }
    }

    /**
     * 根据横竖屏显示相应的视图
     */
    private void setUpOrientationChangeView(boolean isLandscapeScreen) {
        // 搜索视图
        if (mSearchView != null) {
            mSearchView.changeOrientation(isLandscapeScreen);
        }

        // 第三行按钮
        if (mllTopNavThird == null) {
            // One third-row layout is inflated once and moved between the horizontal and vertical
            // containers on each orientation change.
            mllTopNavThird = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pm_top_nav_third_content, null);
        }
        // Both containers are emptied first because a view can have only one parent; adding it
        // while it is still in the other container would throw IllegalStateException.
        mFlTopNavThirdH.removeAllViews();
        mFlTopNavThirdV.removeAllViews();

        // Landscape puts the third row in the horizontal frame and shows the second row; portrait
        // adds margins in the vertical frame and shows the second row only for editable material.
        if (isLandscapeScreen) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mFlTopNavThirdH.addView(mllTopNavThird, layoutParams);

            mLlTopNavSecond.setVisibility(View.VISIBLE);
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.pm_btn_padding4);
            layoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.pm_btn_padding4);
            layoutParams.leftMargin= (int) getResources().getDimension(R.dimen.pm_btn_padding);
            layoutParams.rightMargin= (int) getResources().getDimension(R.dimen.pm_btn_padding);
            mFlTopNavThirdV.addView(mllTopNavThird, layoutParams);

            mLineTopNavSecond.setVisibility(View.VISIBLE);
            mLlTopNavSecond.setVisibility(mCurAttach.isCanEdit() ? View.VISIBLE : View.GONE);
        }

        // The four mode buttons exist only for editable material, in either orientation.
        int visibility = mCurAttach.isCanEdit() ? View.VISIBLE : View.GONE;
        mRbBrowser.setVisibility(visibility);
        mRbAnnotation.setVisibility(visibility);
        mRbRubber.setVisibility(visibility);
        mRbSign.setVisibility(visibility);
    }

    /**
     * 初始化按钮栏视图
     */
    private void initTopNavBtnView() {
        mClTopNavFirst = findViewById(R.id.cl_top_nav_first);
        // Locked readers hide the first row: GONE under force sync so it takes no space, INVISIBLE
        // otherwise so it keeps its space.
        mClTopNavFirst.setVisibility(mSyncScreenLocked ? (PMSyncScreenUtils.getInstance().isForceSync() ? View.GONE : View.INVISIBLE) : View.VISIBLE);

        mTvAttachList = findViewById(R.id.tv_attach_list);
        mTvAttachList.setOnClickListener(this);
        findViewById(R.id.tv_outline).setOnClickListener(this);
        mTvHistoryAnnotation = findViewById(R.id.tv_history_annotation);
        mTvHistoryAnnotation.setOnClickListener(this);
        // Offline readers have no history annotations to show.
        if (mIsOfflineModel) {
            mTvHistoryAnnotation.setVisibility(View.GONE);
        }
        mTvRevoke = findViewById(R.id.tv_revoke);
        mTvRevoke.setOnClickListener(this);
        // Undo and save need edit rights; save-as is controlled separately by isCanSaveLocal.
        mTvRevoke.setVisibility(mCurAttach.isCanEdit() ? View.VISIBLE : View.GONE);
        mTvSave = findViewById(R.id.tv_save);
        mTvSave.setOnClickListener(this);
        mTvSave.setVisibility(mCurAttach.isCanEdit() ? View.VISIBLE : View.GONE);
        mTvSaveAs = findViewById(R.id.tv_save_as);
        mTvSaveAs.setOnClickListener(this);
        mTvSaveAs.setVisibility(mCurAttach.isCanSaveLocal() ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_btn_close).setOnClickListener(this);
        mViewCloseDivider = findViewById(R.id.view_close_divider);
        // The divider next to the close button shows only when at least one save button sits
        // beside it.
        mViewCloseDivider.setVisibility(mTvSave.getVisibility() == View.VISIBLE || mTvSaveAs.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        mLlTopNavSecond = findViewById(R.id.ll_top_nav_second);
        // Locked readers never see the mode buttons, whatever the edit rights are.
        mLlTopNavSecond.setVisibility(mCurAttach.isCanEdit() && !mSyncScreenLocked ? View.VISIBLE : View.GONE);

        ColorStateList colorStateList = getResources().getColorStateList(R.color.pm_rb_color_selector);
        mRbBrowser = findViewById(R.id.rb_browser);
        mRbBrowser.setTextColor(colorStateList);
        mRbSign = findViewById(R.id.rb_sign);
        mRbSign.setTextColor(colorStateList);
        mRbAnnotation = findViewById(R.id.rb_annotation);
        mRbAnnotation.setTextColor(colorStateList);
        mRbRubber = findViewById(R.id.rb_rubber);
        mRbRubber.setTextColor(colorStateList);
        mRgTopNavSecond = findViewById(R.id.rg_top_nav_second);
        mRgTopNavSecond.setOnCheckedChangeListener(this);
        mLineTopNavSecond = findViewById(R.id.view_top_nav_second_line);

        mFlTopNavThirdH = findViewById(R.id.fl_top_nav_third_h);
        mFlTopNavThirdV = findViewById(R.id.fl_top_nav_third_v);
        // Must run after the radio buttons and both third-row frames are found, since it changes
        // their visibility and attaches the third row; the third-row buttons looked up below exist
        // only once that attach is done.
        setUpOrientationChangeView(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        //第三行
        mTvPenAttri = findViewById(R.id.tv_pen_attri);
        mTvPenAttri.setOnClickListener(this);
        mTvAddBookMark = findViewById(R.id.tv_add_book_mark);
        mTvAddBookMark.setOnClickListener(this);
        mTvAllBookMark = findViewById(R.id.tv_all_book_mark);
        mTvAllBookMark.setOnClickListener(this);
        mTvWordSearch = findViewById(R.id.tv_word_search);
        mTvWordSearch.setOnClickListener(this);
        mTvPagination = findViewById(R.id.tv_pagination);
        mTvPagination.setOnClickListener(this);
        mTvThumb = findViewById(R.id.tv_thumb);
        mTvThumb.setOnClickListener(this);
        mTvContentTopTip = findViewById(R.id.tv_content_top_tip);

        // Repeated after setUpOrientationChangeView, whose portrait branch shows the second row
        // without checking mSyncScreenLocked; this hides it again for locked readers.
        mLlTopNavSecond.setVisibility(mCurAttach.isCanEdit() && !mSyncScreenLocked ? View.VISIBLE : View.GONE);
        mLineTopNavSecond.setVisibility(mCurAttach.isCanEdit() && !mSyncScreenLocked ? View.VISIBLE : View.GONE);
        mFlTopNavThirdV.setVisibility(mSyncScreenLocked ? View.GONE : View.VISIBLE);
        // Gives the visible third-row buttons their rounded end shapes.
        changeThirdBtnBg();
    }

    /**
     * Returns the UI to browse mode for a newly opened attachment: closes panels, drops cached
     * thumbnails of the old file, checks the browse button and reapplies the buttons that depend
     * on edit rights.
     */
    private void resetView() {
        // 批注工具面板
        if (mPMAnnotationViewUtils != null) {
            mPMAnnotationViewUtils.hide();
        }

        if (mPMBookMarkViewUtils != null) {
            mPMBookMarkViewUtils.hide();
        }

        if (mPMOutlineViewUtils != null) {
            mPMOutlineViewUtils.hide();
        }

        if (mPMThumbViewUtils != null) {
            mPMThumbViewUtils.hide();
            mPMThumbViewUtils.clearData();
        }

        // Checking the button fires onCheckedChanged, which sets action 0 and may broadcast
        // signature data.
        mRgTopNavSecond.check(R.id.rb_browser);
        int visibility = mCurAttach.isCanEdit() && !mSyncScreenLocked ? View.VISIBLE : View.GONE;
        mTvRevoke.setVisibility(visibility);
        mTvSave.setVisibility(visibility);
        setUpOrientationChangeView(PMViewUtils.isLandscape(getApplicationContext()));
        mViewCloseDivider.setVisibility(mTvSave.getVisibility() == View.VISIBLE || mTvSaveAs.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Taps that PMViewUtils.isFastClick reports are dropped, so a double tap cannot open a
        // panel or dialog twice.
        if (PMViewUtils.isFastClick()) {
            return;
        }

        // The attachment list, history list and outline are kept exclusive: opening one hides the
        // others.
        if (v.getId() == R.id.tv_attach_list) {
            if (mHistoryAnnotationViewUtils != null) {
                mHistoryAnnotationViewUtils.hide();
            }
            if (mPMOutlineViewUtils != null) {
                mPMOutlineViewUtils.hide();
            }

            if (mPMAttachListViewUtils == null) {
                mPMAttachListViewUtils = new PMAttachListViewUtils();
                mPMAttachListViewUtils.setOnAttachItemClickListener(this);
            }

            // When isYCApp is true the agenda tree from mTreeDataParser is shown, and nothing
            // opens until that tree has loaded; otherwise the flat attachment list from the intent
            // is used.
            if (PMViewUtils.isYCApp()) {
                if (mTreeDataParser != null) {
                    mPMAttachListViewUtils.showAttachTree(this, mTreeDataParser.getTreeNodeList(), mCurAttach != null ? mCurAttach.getFileId() : "");
                }
            } else {
                mPMAttachListViewUtils.showAttachList(this, mAttachList, mCurAttach != null ? mCurAttach.getFileId() : "");
            }
        } else if (v.getId() == R.id.tv_history_annotation) {
            if (mPMAttachListViewUtils != null) {
                mPMAttachListViewUtils.hide();
            }
            if (mPMOutlineViewUtils != null) {
                mPMOutlineViewUtils.hide();
            }
            if (mHistoryAnnotationViewUtils == null) {
                mHistoryAnnotationViewUtils = new PMHistoryAnnotationViewUtils();
                mHistoryAnnotationViewUtils.setOnAttachItemClickListener(new PMHistoryAnnotationViewUtils.OnAttachItemClickListener() {
                    @Override
                    public void onAttachItemClick(PMAttach attach) {
                        onAttachChange(attach);
                    }
                });
            }
            mHistoryAnnotationViewUtils.showAttachList(this, mHistoryAnnotationAttachList, mCurAttach != null ? mCurAttach.getFileId() : "");
        } else if (v.getId() == R.id.tv_outline) {
            if (mPMOutlineViewUtils == null) {
                mPMOutlineViewUtils = new PMOutlineViewUtils();
            }
            // The outline panel receives mChapterList as it is, which may be null for a document
            // without outline data.
            mPMOutlineViewUtils.showOutline(this, mChapterList, this);
        } else if (v.getId() == R.id.tv_revoke) {
            // Calls undoAll(false), then marks the document changed and sends the new signature
            // data to followers.
            mContentView.undoAll(false);
            mDataChanged = true;
            sendSignData();

        } else if (v.getId() == R.id.tv_save_as) {
            saveAs();
        } else if (v.getId() == R.id.tv_save) {
            // Exports the current nodes and saves them: offline to the local store, online to the
            // server; neither path closes the reader.
            String signData = getReaderSignData();
            if (mIsOfflineModel) {
                offlineModifySign(signData, false);
            } else {
                saveAnnotation(signData, false, null);
            }
        } else if (v.getId() == R.id.rl_btn_close) {
            // A syncing presider is asked first: OK saves and finishes, cancel stays. With unsaved
            // edits on editable material both answers finish, OK after saving. Otherwise the
            // reader closes at once.
            if (PMCommunicateUtils.getInstance().isPersiderSyncing()) {
                showSaveConfirmDialog(getString(R.string.pm_sync_close_confirm), true, false, null);
            } else if (mDataChanged && mCurAttach.isCanEdit()) {
                showSaveConfirmDialog(getString(R.string.pm_modified_confirm), true, true, null);
            } else {
                finish();
            }
        } else if (v.getId() == R.id.tv_pen_attri) {
            showPenSettingDialog();
        } else if (v.getId() == R.id.tv_add_book_mark) {
            showAddBookMarkDialog();
        } else if (v.getId() == R.id.tv_all_book_mark) {
            if (mPMThumbViewUtils != null) {
                mPMThumbViewUtils.hide();
            }
            showBookMarkList();
        } else if (v.getId() == R.id.tv_word_search) {
            if (mPMOutlineViewUtils != null) {
                mPMOutlineViewUtils.hide();
            }
            if (mPMBookMarkViewUtils != null) {
                mPMBookMarkViewUtils.hide();
            }

            if (mPMThumbViewUtils != null) {
                mPMThumbViewUtils.hide();
            }

            showSearchView();
        } else if (v.getId() == R.id.tv_pagination) {
            changePage();
        } else if (v.getId() == R.id.tv_thumb) {
            if (mPMBookMarkViewUtils != null) {
                mPMBookMarkViewUtils.hide();
            }

            if (mPMThumbViewUtils == null) {
                mPMThumbViewUtils = new PMThumbViewUtils();
            }
            mPMThumbViewUtils.showThumb(this, mContentView);
        } else if (v.getId() == R.id.tv_sync_screen) {
            // Tag 1 means this user leads a sync and the button stops it; any other tag starts
            // one.
            String flag = mTvSyncScreen.getTag() == null ? "" : mTvSyncScreen.getTag().toString();
            if ("1".equals(flag)) {
                if (mStopSyncConfirmDialog == null) {
                    mStopSyncConfirmDialog = new PMConfirmDialog(this, getString(R.string.pm_stop_sync), getString(R.string.pm_stop_confirm_sync_tip));
                }
                // The dialog is created once, but its listener is set on each click so it acts on
                // the current state.
                mStopSyncConfirmDialog.setOnConfirmDialogListener(new PMConfirmDialog.OnConfirmDialogListener() {
                    @Override
                    public void onOKClick(View v, Map<String, String> map) {
                        // Stopping resets the button to its start look and allows zoom again,
                        // which checkSyncAction had turned off.
                        PMCommunicateUtils.getInstance().stopSync(getApplicationContext());
                        mTvSyncScreen.setTag("");
                        mTvSyncScreen.setText(R.string.pm_btn_start_sync);
                        mTvSyncScreen.setBackground(getResources().getDrawable(R.drawable.pm_shape_start_sync_btn));

                        // 取消缩放限制
                        mContentView.setCanZoom(true);
                    }

                    @Override
                    public void onCancel(View v, Map<String, String> map) {

                    }
                });
                mStopSyncConfirmDialog.show();
            } else {
                // Reconnection runs on a pool thread; the click ends with a toast and has to be
                // repeated once the link is up.
                if (!PMCommunicateClient.getInstance().isConnected()) {
                    Constants.CACHED_THREAD_POOL.execute(new Runnable() {
                        @Override
                        public void run() {
                            PMCommunicateClient.getInstance().reConnect();
                        }
                    });

                    PMViewUtils.showCenterToast(this, R.string.pm_sync_disconnected_tip);
                    return;
                }

                if (mStartSyncConfirmDialog == null) {
                    // The message is chosen when the dialog is first built, so a later change in
                    // force-sync state does not change its text.
                    String message = PMSyncScreenUtils.getInstance().isForceSync() ? getString(R.string.pm_confirm_sync_title_tip) : "";
                    mStartSyncConfirmDialog = new PMConfirmDialog(this, getString(R.string.pm_start_sync), message, getString(R.string.pm_start_confirm_sync_tip));
                }
                mStartSyncConfirmDialog.setOnConfirmDialogListener(new PMConfirmDialog.OnConfirmDialogListener() {
                    @Override
                    public void onOKClick(View v, Map<String, String> map) {
                        checkSyncAction();
                    }

                    @Override
                    public void onCancel(View v, Map<String, String> map) {

                    }
                });
                mStartSyncConfirmDialog.show();
            }
        } else if (v.getId() == R.id.tv_apply_sync_screen) {
            // Tag 1 means an application was already sent; the server messages apply_sent and
            // apply_reset set it.
            String flag = mTvApplySyncScreen.getTag() != null ? mTvApplySyncScreen.getTag().toString() : "";
            if ("1".equals(flag)) {
                PMViewUtils.showCenterToast(this, R.string.pm_sync_screen_applied);
                return;
            }

            if (!PMCommunicateClient.getInstance().isConnected()) {
                Constants.CACHED_THREAD_POOL.execute(new Runnable() {
                    @Override
                    public void run() {
                        PMCommunicateClient.getInstance().reConnect();
                    }
                });

                PMViewUtils.showCenterToast(this, R.string.pm_sync_apply_disconnected_tip);
                return;
            }

            checkApplyScreenRight();
        } else if (v.getId() == R.id.tv_goto_vote) {
            PMMeetingStateViewUtils.getInstance().gotoVote(this, PMCommunicateClient.getInstance().getGroup());
        } else if (v.getId() == R.id.tv_exit_sync) {
            // Leaving a locked session passes the meeting group to canJoinSync before the reader
            // closes.
            PMMeetingStateViewUtils.getInstance().canJoinSync(PMCommunicateClient.getInstance().getGroup());
            finish();
        } else if (v.getId() == R.id.tv_join_sync_screen) {
            joinSyncScreen();
        }

    }

    /**
     * Switches the tool mode: each button sets a view action and its own set of third-row buttons,
     * and every mode except browse logs in for editing; every switch ends by reshaping the third
     * row and broadcasting signatures.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        mTvContentTopTip.setText("");
        mTvContentTopTip.setVisibility(View.GONE);

        if (checkedId == R.id.rb_browser) {
            mTvPenAttri.setVisibility(View.GONE);
            mTvAddBookMark.setVisibility(View.VISIBLE);
            mTvAllBookMark.setVisibility(View.VISIBLE);
            mTvWordSearch.setVisibility(View.VISIBLE);
            mTvPagination.setVisibility(View.VISIBLE);
            mTvThumb.setVisibility(View.VISIBLE);
            mContentView.setCurrAction(0);

            if (mPMAnnotationViewUtils != null) {
                mPMAnnotationViewUtils.hide();
            }
        } else if (checkedId == R.id.rb_sign) {
            mTvPenAttri.setVisibility(View.VISIBLE);
            mTvAddBookMark.setVisibility(View.VISIBLE);
            mTvAllBookMark.setVisibility(View.VISIBLE);
            mTvWordSearch.setVisibility(View.GONE);
            mTvPagination.setVisibility(View.GONE);
            mTvThumb.setVisibility(View.GONE);
            if (mPMAnnotationViewUtils != null) {
                mPMAnnotationViewUtils.hide();
            }
            // Action 4 is what the sign button sets; the pen attribute button is shown only in
            // this mode.
            mContentView.setCurrAction(4);

            if (!checkLogin()) {
                PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_dj_login_failed);
            }
        } else if (checkedId == R.id.rb_annotation) {
            mTvPenAttri.setVisibility(View.GONE);
            mTvAddBookMark.setVisibility(View.VISIBLE);
            mTvAllBookMark.setVisibility(View.VISIBLE);
            mTvWordSearch.setVisibility(View.GONE);
            mTvPagination.setVisibility(View.GONE);
            mTvThumb.setVisibility(View.GONE);
            // Annotation mode resets both dynamic function types to 0 and the auto type to
            // AUTO_WORD, so externalEvent opens the text editor when a touch is released.
            mContentView.setCurrAction(13);
            mAutoType = AUTO_WORD;
            mContentView.setDynamicFunctionType(0);
            mContentView.setDynamicFunctionType2(0);
            setupContentTopTip(R.id.rb_annotation, R.string.pm_annotation_tip);

            if (!checkLogin()) {
                PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_dj_login_failed);
            }
        } else if (checkedId == R.id.rb_rubber) {
            mTvPenAttri.setVisibility(View.GONE);
            mTvAddBookMark.setVisibility(View.VISIBLE);
            mTvAllBookMark.setVisibility(View.VISIBLE);
            mTvWordSearch.setVisibility(View.GONE);
            mTvPagination.setVisibility(View.GONE);
            mTvThumb.setVisibility(View.GONE);
            if (mPMAnnotationViewUtils != null) {
                mPMAnnotationViewUtils.hide();
            }
            // Action 3 is what externalEvent checks to draw the eraser marker under the finger.
            mContentView.setCurrAction(3);

            setupContentTopTip(R.id.rb_rubber, R.string.pm_rubber_tip);

            if (!checkLogin()) {
                PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_dj_login_failed);
            }
        }

        changeThirdBtnBg();

        // Followers get the current nodes after every mode switch, since a switch can also end an
        // edit.
        sendSignData();

    }

    /**
     * Only visible children count: the first gets the left rounded shape, the last the right one,
     * and the rest the center one. Three visible buttons become left, center, right; a single one
     * gets the left shape because index 0 is tested first.
     */
    private void changeThirdBtnBg() {
        LinearLayout vgRoot = findViewById(R.id.ll_top_nav_third);

        List<View> listVisibleView = new ArrayList<>();
        // 获取第三行所有显示的子视图
        for (int index = 0; index < vgRoot.getChildCount(); index++) {
            View view = vgRoot.getChildAt(index);
            if (view.getVisibility() == View.VISIBLE) {
                listVisibleView.add(view);
            }
        }

        for (int index = 0; index < listVisibleView.size(); index++) {
            // 根据显示位置指定不同的背景
            listVisibleView.get(index).setBackgroundResource(index == 0 ? R.drawable.pm_circle_half_left : index == listVisibleView.size() - 1 ? R.drawable.pm_circle_half_right : R.drawable.pm_shape_center);
        }
    }

    /**
     * The tip hides after 2000 ms only if the same button is still checked; an earlier switch has
     * already cleared it in onCheckedChanged and may have shown a different tip.
     */
    private void setupContentTopTip(final int rbId, int messageId) {
        mTvContentTopTip.setText(messageId);
        mTvContentTopTip.setVisibility(View.VISIBLE);
        mMyHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRgTopNavSecond.getCheckedRadioButtonId() == rbId) {
                    mTvContentTopTip.setVisibility(View.GONE);
                }
            }
        }, 2000);
    }

    /**
     * The ViewStub is inflated on first use; afterwards the button toggles the search view between
     * shown and hidden.
     */
    private void showSearchView() {
        if (mSearchView == null) {
            ((ViewStub) findViewById(R.id.vs_search_view)).inflate();

            mSearchView = findViewById(R.id.search_view);
            mSearchView.setOnSearchListener(new PMSearchView.OnSearchListener() {
                @Override
                public String onSearch(final String text) {
                    // onSearch and onSearchNext search forward, onSearchPre backward; all return
                    // the raw result string to the search view.
                    return searchText(text, false);
                }

                @Override
                public String onSearchPre(final String text) {
                    return searchText(text, true);
                }

                @Override
                public String onSearchNext(final String text) {
                    return searchText(text, false);
                }

                @Override
                public void onClosed() {
                    // Closing runs an empty search over every page and redraws; mFirstSearch keeps
                    // its value.
                    mSearchView.hide();

                    if (mContentView != null) {
                        mContentView.findTextEx("", 1, 0, mContentView.getPageCount() - 1, 0, 0x00000020);
                        mContentView.freshPDF();
                    }
                }

                private String searchText(final String text, final boolean direction) {
                    // Picks a page range from mFirstSearch. With 10 pages and page 3 current, a
                    // fresh forward search covers 3 to 9 and a fresh backward one 0 to 3; after a
                    // miss (state 2) and while continuing (state 0) it covers 0 to 9, the
                    // continuing case with option 20.
                    if (!TextUtils.isEmpty(mSearchOldKey) && mFirstSearch != 1 && !mSearchOldKey.equals(text)) {
                        mFirstSearch = 1;
                    }
                    mSearchOldKey = text;

                    int startPage = 0;
                    int endPage = 0;
                    int option;

                    if (mFirstSearch == 1) {
                        mFirstSearch = 0;
                        if (!direction) {
                            startPage = mContentView.getCurrPage();
                            endPage = mContentView.getPageCount() - 1;
                        } else {
                            endPage = mContentView.getCurrPage();
                        }

                        option = 0x00000004;
                    } else if (mFirstSearch == 2) {
                        mFirstSearch = 0;
                        endPage = mContentView.getPageCount() - 1;
                        option = 0x00000004;
                    } else {
                        endPage = mContentView.getPageCount() - 1;
                        option = 20;
                    }

                    // direction true passes 1, the backward search; a non-empty result is read as
                    // page, x and y separated by commas.
                    String rc = mContentView.findTextEx(text, 1, startPage, endPage, direction ? 1 : 0, option);

                    if (!TextUtils.isEmpty(rc)) {
                        final String infos[] = rc.split(",");
                        // Navigation runs 200 ms later on the handler, and the adjusted position
                        // is also sent to followers when this user leads a sync.
                        mMyHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int pageNum = Integer.parseInt(infos[0]);
                                int drawX = Integer.parseInt(infos[1]);
                                int drawY = Integer.parseInt(infos[2]);

                                // Moves the hit below the search bar: y above 2000 is reduced by
                                // 2000 (otherwise it becomes 0), then the bar's share of the view
                                // height times 75000 is subtracted. With y 5000, a 100 px bar and
                                // a 1000 px view: 3000 - 0.1 * 75000 = -4500.
                                drawY = (int) ((drawY > 2000 ? drawY - 2000 : 0) - mSearchView.getHeight() * 1.0f / mContentView.getHeight() * 50000 * 1.5);

                                mContentView.gotoPosition(pageNum, 0, 0, drawX, drawY);
                                mContentView.freshClearReadyPDF();

                                if (PMCommunicateUtils.getInstance().isPersiderSyncing()) {
                                    PMCommunicateData data = new PMCommunicateData();
                                    data.setP(pageNum);
                                    data.setX(drawX);
                                    data.setY(drawY);
                                    PMCommunicateUtils.getInstance().sendReaderPosition(getApplicationContext(), data, "");
                                }
                            }
                        }, 200);
                    } else {
                        PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_search_completed);

                        // A miss ends the pass: state 2 makes the next search start over the whole
                        // document from page 0.
                        mFirstSearch = 2;
                    }

                    return rc;
                }
            });
            mSearchView.show();
        } else if (mSearchView.getVisibility() == View.GONE) {
            mSearchView.show();
        } else {
            mSearchView.hide();
        }
    }

    /**
     * Defers opening until the container is laid out, wires the floating bar and, for unlocked
     * readers, the vote listener.
     */
    private void initFileContentView() {
        mViewErase = findViewById(R.id.view_erase);
        mLlDjContainer = findViewById(R.id.ll_dj_container);
        mLlDjContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so only one frame triggers the load; returning true lets that
                // frame draw.
                mLlDjContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                onCaltemexContentPredraw();
                return true;
            }
        });
        mFloatOptBottomView = findViewById(R.id.float_opt_bottom_view);
        // Locked readers never see the floating bar.
        mFloatOptBottomView.setVisibility(mSyncScreenLocked ? View.GONE : View.VISIBLE);
        mFloatOptBottomView.setOnOperateListener(new MyOnFloatBottomOperateListener());

        mTvGotoVote = findViewById(R.id.tv_goto_vote);
        mTvGotoVote.setOnClickListener(this);
        if (!mSyncScreenLocked) {
            // Vote callbacks toggle the go-to-vote button; three of them post their change with
            // runOnUiThread, while onRequestVote changes the button directly.
            PMMeetingStateViewUtils.getInstance().setReaderVoteListener(new PMMeetingStateViewUtils.VoteListener() {
                @Override
                public void onRequestVote(PMVoteInfo data) {
                    if (data.isShowNotice() && mTvGotoVote != null) {
                        mTvGotoVote.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSuspend(String meetingId, String voteId) {
                    PMCalteMexReaderActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mTvGotoVote != null) {
                                mTvGotoVote.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                @Override
                public void onVoteReset(String meetingId, String voteId) {
                    PMCalteMexReaderActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mTvGotoVote != null) {
                                mTvGotoVote.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void onVoted() {
                    PMCalteMexReaderActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mTvGotoVote != null) {
                                mTvGotoVote.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void onBeforeVote(final PMMeetingStateViewUtils.BeforeVoteListener listener) {
                    if (mDataChanged) {
                        String signData = getReaderSignData();
                        saveAnnotation(signData, false, null, new PMReaderListener() {
                            @Override
                            public void onContentSavedSuccess() {
                                listener.onSuccess();
                            }

                            @Override
                            public void onContentSavedFailed() {

                            }
                        });
                    } else {
                        listener.onSuccess();
                    }
                }
            });
            // Offline readers never ask for vote state.
            if (!mIsOfflineModel) {
                PMMeetingStateViewUtils.getInstance().requestVoteInfoFromReader();
            }
        }
    }

    /**
     * On failure the reader closes, loadFile having already shown why; on success the progress
     * dialog stays open until the post-open handler path closes it.
     */
    private synchronized void onCaltemexContentPredraw() {
        if (!mDJContentViewAdded) {
            mDJContentViewAdded = true;
            // 拉取数据并显示内容
            showProgress(getString(R.string.pm_loading_data));
            if (!loadFile(mCurAttach)) {
                hideProgress();

                finish();
            }
        }
    }

    private void initSyncScreenView() {
        mLLSyncBtn = findViewById(R.id.ll_sync_btn);
        mTvSyncScreen = findViewById(R.id.tv_sync_screen);
        mTvSyncScreen.setOnClickListener(this);
        mTvJoinSyncScreen = findViewById(R.id.tv_join_sync_screen);
        mTvJoinSyncScreen.setOnClickListener(this);
        mTvSyncTip = findViewById(R.id.tv_sync_tip);
        mTvApplySyncScreen = findViewById(R.id.tv_apply_sync_screen);
        mTvApplySyncScreen.setOnClickListener(this);
        // Locked readers get a full-screen mask whose touch listener consumes every touch, so the
        // document cannot be scrolled or edited locally; the top bar holding the exit button is
        // hidden under force sync.
        if (mSyncScreenLocked) {
            findViewById(R.id.cl_screen_synced_mask).setVisibility(View.VISIBLE);
            findViewById(R.id.cl_screen_synced_mask).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            findViewById(R.id.cl_screen_synced_topbar).setVisibility(PMSyncScreenUtils.getInstance().isForceSync() ? View.GONE : View.VISIBLE);
            findViewById(R.id.tv_exit_sync).setOnClickListener(this);
        }
    }

    /**
     * 加载数据并显示内容
     */
    private boolean loadFile(PMAttach attach) {
        // Opens attach in the shared content view and returns false, after a toast, when auth,
        // format or opening fails; mDataChanged is reset because a new document starts unedited.
        mDataChanged = false;
        // The first call creates the view and inserts it behind the container's other children at
        // index 0; later calls save the open file and free its resources before reusing the same
        // view.
        if (mContentView == null) {
            mContentView = new DJContentView(this);
            mLlDjContainer.addView(mContentView, 0);
            mContentView.setCanZoom(true);

            // Each touch goes first to the floating-bar tap check, then to the view itself, then
            // to the eraser and annotation handling; returning true keeps the whole gesture here.
            mContentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mContentView == null) {
                        return true;
                    }

                    // 改变悬浮按钮的显示和隐藏
                    changeFloatOptBtnVisible(event);
                    mContentView.onTouchEvent(event);
                    externalEvent(event);
                    return true;
                }
            });
        } else {
            mContentView.saveFile("");
            //资源回收
            mContentView.disposeResource();
        }

        // The handler, zoom limit, fonts and drag options are set before verifyUc and the open
        // call on every load.
        mContentView.setMyhandler(mMyHandler);
        mContentView.setMaxZoom(12.0f);
        if (!mSyncScreenLocked) {
            // 非锁定同步至屏状态时打开自由缩放
            mContentView.setCanZoom(true);
        }
        mContentView.setValue("SET_FONTFILES_PATH", PMFontUtils.getFontPath(getApplicationContext()) + File.separator);

        mContentView.setValue("SET_TEMPFLAG_MODE2_ADD", "524288");
        mContentView.setValue("ADD_FORCETYPE_VALUE7", "67108864");
        mContentView.setCheckCanDragNode(true);
        mContentView.setSendMPDragMessage(true);
        mContentView.canMoveWriteArea = true;
        mContentView.canZoomWriteArea = true;
        mContentView.setFreshAfterOpen(true);

        // verifyUc must return exactly 1; any other value fails with the auth toast.
        int code = mContentView.verifyUc(attach.getDjAuthCode());
        if (code != 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_auth_failed);
                }
            });
            return false;
        }

        int rc = -1;
        String filePath = attach.getFilePath();

        // The extension picks the open call: .ofd and .aip use openTempFile, .pdf uses openFile,
        // anything else fails. The check ignores case, so report.PDF opens as a PDF. A result of 0
        // or less is a failure.
        if (filePath.toLowerCase().endsWith(EXT_OFD) || filePath.toLowerCase().endsWith(EXT_AIP)) {
            rc = mContentView.openTempFile(filePath);
        } else if (filePath.toLowerCase().endsWith(EXT_PDF)) {
            rc = mContentView.openFile(filePath);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_unknown_file_format);
                }
            });
            return false;
        }
        if (rc <= 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_open_file_failed);
                }
            });
            return false;
        }

        // 打开的不是当前附件时，保存打开的附件信息
        if (mCurAttach != null && attach != mCurAttach) {
            // The post-open handler makes this attachment current later; until then mCurAttach
            // still points to the previous one.
            mLlDjContainer.setTag(attach);
        }

        // 设置画笔配置
        SharedPreferences preferences = getSharedPreferences("pm_pref", MODE_PRIVATE);
        // Uses the same pm_pref keys and defaults as showPenSettingDialog, so a pen saved there
        // applies to every later document; an invalid stored color makes Color.parseColor throw
        // IllegalArgumentException.
        String color = preferences.getString("pm_pen_color", "#2B2B2B");
        int width = preferences.getInt("pm_pen_width", 16);
        boolean writeEnable = preferences.getBoolean("pm_pen_handwrite_enable", true);
        mContentView.setPenAttr(width, Color.parseColor(color));
        mContentView.setUseFingerWrite(writeEnable);
        return true;
    }

    /**
     * Exports all nodes for the current user name; null and results starting with errorcode become
     * an empty string, so callers never get null.
     */
    private String getReaderSignData() {
        String signData = mContentView.getNodesEx(-1, mUserName);
        signData = signData == null ? "" : signData;
        signData = signData.startsWith("errorcode") ? "" : signData;
        return signData;
    }

    // 登录
    private boolean checkLogin() {
        // Logs in only while mLogined is false; a result of 1 is cached, so later calls cost
        // nothing until the post-open handler resets the flag.
        if (!mLogined) {
            mLogined = mContentView.login(mUserName, 2, "") == 1;
        }

        return mLogined;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 201 with result 1 jumps to the page extra, 0 if it is missing; any result for
        // that request redraws the view.
        if (requestCode == 201) {
            if (resultCode == 1) {
                int goPage = data.getIntExtra("page", 0);
                mContentView.gotoPage(goPage);
            }
            mContentView.freshClearPDF();
        }
    }

    @Override
    public void finish() {
        // Runs before super.finish so every close path stops sync, removes the listeners, saves
        // the document with saveFile and disposes the view.
        mSyncScreenLocked = false;
        PMCommunicateUtils.getInstance().stopSync(getApplicationContext());
        PMCommunicateClient.getInstance().removeMessageListener(mMessageListener);
        PMCommunicateClient.getInstance().removeConnectionListener(mConnectionListener);

        if (mContentView != null) {
            mContentView.saveFile("");
            //资源回收
            mContentView.disposeResource();
            // Nulling the view lets pending handler messages and touch events see that it is gone.
            mContentView = null;
        }

        // Checks join rights again in the background once this reader is closing.
        PMSyncScreenUtils.checkCanJoinSyncScreenAsync();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the vote listener so vote events no longer reach this closed activity.
        PMMeetingStateViewUtils.getInstance().setReaderVoteListener(null);
        // Open dialogs are dismissed so none outlives the activity's window.
        if (mDelBookmarkConfirmDialog != null) {
            mDelBookmarkConfirmDialog.dismiss();
        }
        if (mBookMarkAddDialog != null) {
            mBookMarkAddDialog.dismiss();
        }
        if (mChangePageDialog != null) {
            mChangePageDialog.dismiss();
        }
        if (mPenAttriDialog != null) {
            mPenAttriDialog.dismiss();
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mSaveConfirmDialog != null) {
            mSaveConfirmDialog.dismiss();
        }
        if (mMasterMaterialNotExistDialog != null) {
            mMasterMaterialNotExistDialog.dismiss();
        }
        if (mStartSyncConfirmDialog != null) {
            mStartSyncConfirmDialog.dismiss();
        }
        if (mStopSyncConfirmDialog != null) {
            mStopSyncConfirmDialog.dismiss();
        }
        if (mDisconnectedTipDialog != null) {
            mDisconnectedTipDialog.dismiss();
        }

        deleteLocalAttachFile();
    }

    private void deleteLocalAttachFile() {
        if (mAttachList != null && mAttachList.size() > 0) {
            Constants.CACHED_THREAD_POOL.execute(new Runnable() {
                @Override
                public void run() {
                    for (final PMAttach attach : mAttachList) {
                    }
                }
            });
        }
    }

    private void externalEvent(MotionEvent event) {
        if (mContentView.getCurrAction() == 3) { // 橡皮擦
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // A touch at or above the top edge hides the eraser marker instead of moving
                    // it.
                    if (event.getY() <= 0) {
                        mViewErase.setVisibility(View.GONE);
                        break;
                    }

                    mViewErase.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mViewErase.getLayoutParams();
                    // Centers the marker on the finger: at x 300 with a 40 px wide marker the left
                    // margin becomes 280.
                    layoutParams.leftMargin = (int) (event.getX() - mViewErase.getWidth() / 2);
                    layoutParams.topMargin = (int) (event.getY() - mViewErase.getHeight() / 2);
                    mViewErase.setLayoutParams(layoutParams);
                    mLlDjContainer.invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    mViewErase.setVisibility(View.GONE);
                    break;
            }
        } else {
            // The masked action is compared, so only ACTION_UP opens the annotation editor.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_UP) {
                // Nothing happens while the view reports a locked screen.
                if (mContentView.isLockScreen()) {
                    return;
                }

                if (mContentView.getCurrAction() == 13) { // 手动批注
                    int pageNum = mContentView.getClickPage();
                    int start_x = mContentView.getClickNodeX();
                    int start_y = mContentView.getClickNodeY();
                    int width = mContentView.getClickNodeWidth();
                    int height = mContentView.getClickNodeHeight();

                    // The editor box is at least 2000 by 2000 view units: a click node 800 wide
                    // and 3500 high opens as 2000 by 3500.
                    width = width < 2000 ? 2000 : width;
                    height = height < 2000 ? 2000 : height;

                    if (mAutoType == AUTO_WORD) {//自选词批注
                        getAnnotationViewUtils().startEdit(pageNum, start_x, start_y, width, height);

                        // The floating bar is hidden while the editor is open.
                        if(mFloatOptBottomView != null) {
                            mFloatOptBottomView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Built on first use and bound to the current content view; a confirmed edit marks the
     * document changed and broadcasts it, while a cancel only broadcasts.
     */
    private PMAnnotationViewUtils getAnnotationViewUtils() {
        if (mPMAnnotationViewUtils == null) {
            mPMAnnotationViewUtils = new PMAnnotationViewUtils();
            mPMAnnotationViewUtils.setOnEditListener(new PMAnnotationViewUtils.OnEditListener() {
                @Override
                public void onEdit(String str, String key) {
                    mDataChanged = true;
                    sendSignData();
                }

                @Override
                public void onCanceled(String key) {
                    sendSignData();
                }
            });
            mPMAnnotationViewUtils.setupAnnotationEditView(this, mContentView);
        }
        return mPMAnnotationViewUtils;
    }

    /**
     * The dialog is created once and refilled from pm_pref each time; on OK the pen applies at
     * once and is stored with commit, which writes synchronously.
     */
    public void showPenSettingDialog() {// 设置画笔属性
        if (mPenAttriDialog == null) {
            mPenAttriDialog = new PMPenAttriDialog(this);
        }

        final SharedPreferences preferences = getSharedPreferences("pm_pref", MODE_PRIVATE);
        mPenAttriDialog.setOnConfirmDialogListener(new PMPenAttriDialog.OnConfirmDialogListener() {
            @Override
            public void onOKClick(String color, int width, boolean writeEnable) {
                mContentView.setPenAttr(width, Color.parseColor(color));
                mContentView.setUseFingerWrite(writeEnable);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("pm_pen_color", color);
                editor.putInt("pm_pen_width", width);
                editor.putBoolean("pm_pen_handwrite_enable", writeEnable);
                editor.commit();
            }
        });

        String color = preferences.getString("pm_pen_color", "#2B2B2B");
        int width = preferences.getInt("pm_pen_width", 16);
        boolean writeEnable = preferences.getBoolean("pm_pen_handwrite_enable", true);
        mPenAttriDialog.setData(color, width, writeEnable);
        mPenAttriDialog.show();
    }

    /**
     * Stores signData as this user's signature record for the current material: the first stored
     * record is updated in place, or a new one is created. A null signData skips storage but still
     * reports success and may finish.
     */
    private void offlineModifySign(String signData, boolean backToList) {
        if (signData == null) {
            PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_save_success);

            if (backToList) {
                finish();
            }

            mDataChanged = false;

            return;
        }
        String materialId = mCurAttach.getMaterialId();
        String data = OfflineDataUtils.findAttSignData(materialId, mOfflineUserId);
        // The stored value is a JSON list of PMSign; only its first element is updated on later
        // saves.
        List<PMSign> signList = (List<PMSign>) GsonUtil.fromJson(data, new TypeToken<List<PMSign>>() {
        }.getType());
        if (signList == null || signList.isEmpty()) {
            signList = new ArrayList<>();
            PMSign pmSign = new PMSign();
            pmSign.setContent(signData);
            pmSign.setCreateDate(new Date().getTime());
            // The id is the high 64 bits of a random UUID, written as a decimal string.
            pmSign.setId(String.valueOf(UUID.randomUUID().getMostSignificantBits()));
            pmSign.setMaterialId(materialId);
            pmSign.setEntityId(mOfflineUserId);
            pmSign.setMeetingId(mOfflienMeetingId);
            signList.add(pmSign);
        } else {
            signList.get(0).setCreateDate(new Date().getTime());
            signList.get(0).setContent(signData);
        }
        // The whole list is written back as JSON under the material and user ids.
        OfflineDataUtils.updateAttSignData(materialId, mOfflineUserId, GsonUtil.toJson(signList));

        PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_save_success);

        mDataChanged = false;

        if (backToList) {
            finish();
        }
    }

    /**
     * Puts a new bookmark at the front of both the full list and the shown list, then writes the
     * full list, removed entries included, to the offline store. Needs mBookMarkList, which
     * offlineBookMarks creates while an offline document loads.
     */
    private void offlineAddBookmarks(String bookMarkName, String locaiton) {
        PMBookMark bookMark = new PMBookMark();
        bookMark.setMaterialId(Long.valueOf(mCurAttach.getMaterialId()));
        bookMark.setId(UUID.randomUUID().getMostSignificantBits());
        bookMark.setEntityId(Long.valueOf(mOfflineUserId));
        bookMark.setMeetingId(Long.valueOf(mOfflienMeetingId));
        bookMark.setName(bookMarkName);
        bookMark.setLocation(locaiton);
        bookMark.setCreateDateStr(PMDateUtils.longToStr(new Date().getTime(), PMDateUtils.sYMDHMFormat.get()));
        bookMark.setCreateDate(String.valueOf(new Date().getTime()));
        bookMark.setState(1);
        List<PMBookMark> newBookmarks = new ArrayList<>();
        // The shown list leaves out state 2 entries, the ones offlineDelBookmark has marked as
        // removed.
        for (PMBookMark mark : mBookMarkList) {
            if (mark.getState() != 2) {
                newBookmarks.add(mark);
            }
        }
        mBookMarkList.add(0, bookMark);
        newBookmarks.add(0, bookMark);
        if (mPMBookMarkViewUtils != null) {
            mPMBookMarkViewUtils.updateData(newBookmarks);
        }
        OfflineDataUtils.updateAttBookMarkData(mCurAttach.getMaterialId(), mOfflineUserId, GsonUtil.toJson(mBookMarkList));
    }

    /**
     * Removal is soft: entries with a matching id get state 2 and stay in mBookMarkList and the
     * stored JSON, but no longer reach the panel.
     */
    private void offlineDelBookmark(PMBookMark bookMark) {
        for (PMBookMark mark : mBookMarkList) {
            if (bookMark.getId() == mark.getId()) {
                mark.setState(2);
            }
        }
        List<PMBookMark> newBookmarks = new ArrayList<>();
        for (PMBookMark mark : mBookMarkList) {
            if (mark.getState() != 2) {
                newBookmarks.add(mark);
            }
        }
        if (mPMBookMarkViewUtils != null) {
            mPMBookMarkViewUtils.updateData(newBookmarks);
        }
        OfflineDataUtils.updateAttBookMarkData(mCurAttach.getMaterialId(), mOfflineUserId, GsonUtil.toJson(mBookMarkList));
    }

    private void saveAnnotation(String data, final boolean backToList, final PMAttach attach) {
        saveAnnotation(data, backToList, attach, null);
    }

    /**
     * Shows progress and sends the data for the current material. On success mDataChanged is
     * cleared, then attach is opened, or with backToList a presider's sync is stopped and the
     * reader closes. The listener hears success only while the activity is not finishing.
     */
    private void saveAnnotation(String data, final boolean backToList, final PMAttach attach, final PMReaderListener listener) {
        showProgress(getString(R.string.pm_saving_data));

        PMDataUtils.requestSaveAnnotation(mCurAttach.getMaterialId(), data, new PMBaseCallback<Boolean>() {
            @Override
            public void onCallback(Boolean result) {
                hideProgress();

                if (result) {
                    mDataChanged = false;
                    if (attach != null) {
                        changeAttach(attach);
                    } else if (backToList) {
                        if (PMCommunicateUtils.getInstance().isPersiderSyncing() && PMCommunicateUtils.getInstance().isPersider()) {
                            PMCommunicateUtils.getInstance().stopSync(getApplicationContext());
                        }

                        finish();
                    }

                    if (!isFinishing() && listener != null) {
                        listener.onContentSavedSuccess();
                    }
                } else if (listener != null) {
                    // Failure without a listener only closes the progress dialog; the data stays
                    // marked as changed.
                    listener.onContentSavedFailed();
                }
            }
        });
    }

    /**
     * The two finish flags travel as 1 or 0 in the dialog's ext data and come back in the
     * listener's map. The listener is replaced on every call, so it acts on the current attach. OK
     * saves first; cancel finishes or opens attach without saving.
     */
    private void showSaveConfirmDialog(String message, boolean finishAtivityWhenOK, boolean finishAtivityWhenCancel, final PMAttach attach) {
        if (mSaveConfirmDialog == null) {
            mSaveConfirmDialog = new PMConfirmDialog(this, message);
        }

        mSaveConfirmDialog.setOnConfirmDialogListener(new PMConfirmDialog.OnConfirmDialogListener() {
            @Override
            public void onOKClick(View v, Map<String, String> tag) {
                String signData = getReaderSignData();
                // The offline save is synchronous, so the switch can follow at once; online the
                // switch runs from saveAnnotation's callback after a successful save.
                if (mIsOfflineModel) {
                    offlineModifySign(signData, "1".equals(tag.get("finishAtivityWhenOK")));
                    if (attach != null) {
                        changeAttach(attach);
                    }
                } else {
                    saveAnnotation(signData, "1".equals(tag.get("finishAtivityWhenOK")), attach);
                }
            }

            @Override
            public void onCancel(View v, Map<String, String> tag) {
                if ("1".equals(tag.get("finishAtivityWhenCancel"))) {
                    finish();
                } else if (attach != null) {
                    changeAttach(attach);
                }
            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("finishAtivityWhenOK", finishAtivityWhenOK ? "1" : "0");
        params.put("finishAtivityWhenCancel", finishAtivityWhenCancel ? "1" : "0");
        mSaveConfirmDialog.setExtData(params);

        mSaveConfirmDialog.setContent(message);
        mSaveConfirmDialog.show();
    }

    private void showAddBookMarkDialog() {
        // The default name is the prefix resource plus one more than the highest number found
        // after that prefix. With names P3, P7 and Notes it offers P8; a name whose remainder is
        // not a number is skipped by the empty catch.
        int bookMarkIndex = 0;
        if (mBookMarkList != null) {
            for (PMBookMark bookMark : mBookMarkList) {
                try {
                    String prefix = getString(R.string.pm_book_mark_space);
                    if (bookMark.getName().contains(prefix) && bookMark.getName().length() > prefix.length()) {
                        int index = Integer.parseInt(bookMark.getName().substring(prefix.length()));

                        if (index > bookMarkIndex) {
                            bookMarkIndex = index;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        bookMarkIndex += 1;

        if (mBookMarkAddDialog == null) {
            mBookMarkAddDialog = new PMBookMarkAddDialog(this);
        }

        mBookMarkAddDialog.setOnConfirmDialogListener(new PMBookMarkAddDialog.OnConfirmDialogListener() {
            @Override
            public void onOKClick(String content) {
                // Location is stored as page,y; onBookMarkItemClick needs exactly these two
                // fields.
                String locaiton = mContentView.getCurrPage() + "," + mContentView.getPositionY();
                if (mIsOfflineModel) {
                    offlineAddBookmarks(content, locaiton);
                } else {
                    addBookMarkToServer(content, locaiton);
                }
            }
        });
        mBookMarkAddDialog.setDefaultName(getString(R.string.pm_book_mark_space) + bookMarkIndex);
        mBookMarkAddDialog.show();
    }

    private void changePage() {
        if (mChangePageDialog == null) {
            // Built once with the page count of the first document; setCurrentPage passes the
            // current count each time the dialog is shown.
            mChangePageDialog = new PMChangePageDialog(this, mContentView.getPageCount());
        }
        mChangePageDialog.setOnConfirmDialogListener(new PMChangePageDialog.OnConfirmDialogListener() {
            @Override
            public void onOKClick(int page) {
                // 跳转到指定页
                mContentView.gotoPage(page);
                mContentView.freshClearPDF();

                // Only the page is set in the data sent to followers.
                if (PMCommunicateUtils.getInstance().isPersiderSyncing()) {
                    PMCommunicateData data = new PMCommunicateData();
                    data.setP(page);
                    PMCommunicateUtils.getInstance().sendReaderPosition(getApplicationContext(), data, "");
                }

                if (mFloatOptBottomView != null) {
                    mFloatOptBottomView.setPosition(mContentView.getCurrPage(), 1);
                }
            }
        });

        mChangePageDialog.setCurrentPage(mContentView.getCurrPage(), mContentView.getPageCount());
        mChangePageDialog.show();
    }

    /**
     * The server returns the saved bookmark, which goes to the front of the list; a null result
     * leaves the list as it was without a message.
     */
    private void addBookMarkToServer(String content, final String location) {
        showProgress(getString(R.string.pm_saving_data));
        PMDataUtils.requestSaveBookMark(mCurAttach.getMaterialId(), content, location, new PMBaseCallback<PMBookMark>() {
            @Override
            public void onCallback(PMBookMark result) {
                hideProgress();

                if (result != null) {
                    if (mBookMarkList == null) {
                        mBookMarkList = new ArrayList<>();
                    }

                    mBookMarkList.add(0, result);
                    if (mPMBookMarkViewUtils != null) {
                        mPMBookMarkViewUtils.updateData(mBookMarkList);
                    }
                }
            }
        });
    }

    /**
     * Loads annotations, bookmarks, participant type, watermark and share state for the current
     * material; a null result or any exception closes the reader. Ends by loading the agenda tree
     * and updating the sync buttons.
     */
    private void requestMainData() {
        PMDataUtils.requestMainData(mCurAttach.getMaterialId(), new PMBaseCallback<JSONObject>() {
            @Override
            public void onCallback(JSONObject result) {
                if (mBookMarkList == null) {
                    mBookMarkList = new ArrayList<>();
                }

                // Cleared before the null check, so a failed request leaves no bookmarks.
                mBookMarkList.clear();

                if (result == null) {
                    PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_load_data_failed);
                    finish();
                    return;
                }

                int tvSyncScreenVisibility = mTvSyncScreen.getVisibility();
                int tvApplyScreenVisibility = mTvApplySyncScreen.getVisibility();
                int syncVisibility = View.GONE;
                int applySyncVisibility = View.GONE;
                try {
                    if (!TextUtils.isEmpty(result.optString("annotation"))) {
                        String annotation = result.optString("annotation");
                        // Server annotations are pasted into the freshly opened document and the
                        // view is redrawn.
                        mContentView.pasteNodes(annotation);
                        mContentView.freshClearPDF();
                    }

                    // Locked readers skip bookmarks.
                    if (!mSyncScreenLocked && result.optJSONArray("bookMarkList") != null && result.optJSONArray("bookMarkList").length() > 0) {
                        JSONArray bookMarks = result.getJSONArray("bookMarkList");
                        SimpleDateFormat dateFormat = null;
                        for (int index = 0; index < bookMarks.length(); index++) {
                            JSONObject bookMarkObject = bookMarks.optJSONObject(index);
                            if (bookMarkObject != null) {
                                PMBookMark bookMark = new PMBookMark();
                                // Entries with no material id, name or location are dropped.
                                if (bookMarkObject.optLong("materialId") == 0
                                        || TextUtils.isEmpty(bookMarkObject.optString("name"))
                                        || TextUtils.isEmpty(bookMarkObject.optString("location"))) {
                                    continue;
                                }

                                bookMark.setId(bookMarkObject.optLong("id", -1));
                                bookMark.setMaterialId(bookMarkObject.optLong("materialId", -1));
                                bookMark.setName(bookMarkObject.optString("name"));
                                bookMark.setLocation(bookMarkObject.optString("location"));

                                // Dates are set only when createDate is above 10000; smaller
                                // values leave both date fields empty.
                                if (bookMarkObject.optLong("createDate") > 10000) {
                                    if (dateFormat == null) {
                                        dateFormat = PMDateUtils.sYMDHMFormat.get();
                                    }
                                    bookMark.setCreateDate(bookMarkObject.getString("createDate"));
                                    bookMark.setCreateDateStr(PMDateUtils.longToStr(bookMarkObject.getLong("createDate"), dateFormat));
                                }
                                mBookMarkList.add(bookMark);
                            }
                        }
                    }

                    String participantsType = result.optString("participantsType", "");
                    PMCommunicateUtils.getInstance().setParticipantsType(participantsType);

                    String waterMark = result.optString("waterMark");
                    if (!mSyncScreenLocked) {
                        setupWaterMark(waterMark);
                    }

                    // Share state matters only while connected and nonzero: 1 or 2 show the sync
                    // button, 3 and 4 the apply button with different texts, and any other value
                    // keeps both buttons as they are; when disconnected or 0 both are hidden.
                    int state = result.optInt("screenShareState", 0);

                    boolean isConnected = PMCommunicateClient.getInstance().isConnected();
                    if (isConnected && state != 0) {
                        if (state == 1 || state == 2) {
                            syncVisibility = View.VISIBLE;
                        } else if (state == 3) {
                            applySyncVisibility = View.VISIBLE;
                            mTvApplySyncScreen.setText(R.string.pm_btn_sync_apply_sent);
                        } else if (state == 4) {
                            applySyncVisibility = View.VISIBLE;
                            mTvApplySyncScreen.setText(R.string.pm_btn_apply_stop_sync);
                        } else {
                            // 其他状态保持当前显示
                            syncVisibility = tvSyncScreenVisibility;
                            applySyncVisibility = tvApplyScreenVisibility;
                        }
                    }

                    PMLogUtils.saveLogToServer(String.format("rest api getMaterialAuthInfo(%s, %s) result: screenShareState=%d, isConnected=%b, waterMark=%s", PMCommunicateClient.getInstance().getGroup(), mCurAttach.getMaterialId(), state, PMCommunicateClient.getInstance().isConnected(), waterMark));

                    // The online tree load uses init true, which updates the topic buttons without
                    // switching documents.
                    loadAgendaAttachTreeM3(mCurAttach.getMaterialId());
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                    PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_load_data_failed);
                    finish();
                    return;
                }

                // Reached only when no exception occurred, since the catch returns.
                checkSyncStatus(syncVisibility, applySyncVisibility);
            }
        });
    }

    private void getSyncLockedWaterMark() {
        // Locked readers only: the watermark comes from a separate request and replaces the blank
        // one set after opening.
        if (!mSyncScreenLocked) {
            return;
        }

        PMDataUtils.requestSyncLockedWaterMark(new PMBaseCallback<String>() {
            @Override
            public void onCallback(String result) {
                setupWaterMark(result);
            }
        });
    }

    /**
     * Reads the offlineSign extra as a JSON list and pastes the content field of its first entry;
     * a missing or empty extra leaves the document as opened.
     */
    private void offlineSign() {
        String signStr = getIntent().getStringExtra("offlineSign");

        if (StringUtils.isEmpty(signStr)) {
            return;
        }

        List list = GsonUtil.fromJson(signStr, List.class);

        if (list == null || list.size() == 0) {
            return;
        }

        Map signMap = (Map) list.get(0);
        mContentView.pasteNodes((String) signMap.get("content"));
    }

    /**
     * Rebuilds mBookMarkList from the offlineBookmark extra, keeping entries whose state is not 2
     * and formatting dates above 10000; createDate must be a numeric string, because Long.valueOf
     * throws otherwise.
     */
    private void offlineBookMarks() {
        if (mBookMarkList == null) {
            mBookMarkList = new ArrayList<>();
        }

        mBookMarkList.clear();

        String bookMarkJson = getIntent().getStringExtra("offlineBookmark");

        if (StringUtils.isEmpty(bookMarkJson)) {
            return;
        }

        List<PMBookMark> bookMarks = (List<PMBookMark>) GsonUtil.fromJson(bookMarkJson, new TypeToken<List<PMBookMark>>() {
        }.getType());

        List<PMBookMark> validBookMarks = new ArrayList<>();

        for (PMBookMark bookMark : bookMarks) {
            if (Long.valueOf(bookMark.getCreateDate()) > 10000) {
                bookMark.setCreateDateStr(PMDateUtils.longToStr(Long.valueOf(bookMark.getCreateDate()), PMDateUtils.sYMDHMFormat.get()));
            }

            if (bookMark.getState() != 2) {
                validBookMarks.add(bookMark);
            }
        }

        mBookMarkList.addAll(validBookMarks);
    }

    /**
     * Passes the given text and a fixed set of style values to the view, then redraws; an empty
     * string passes empty text.
     */
    private boolean setupWaterMark(String waterMark) {
        // 设置水印参数
        mContentView.setValue("SET_WATERMARK_MODE", "2");
        mContentView.setValue("SET_WATERMARK_TEXTORPATH", waterMark);
        mContentView.setValue("SET_WATERMARK_ALPHA", "15");
        mContentView.setValue("SET_WATERMARK_TEXTCOLOR", "14540253");
        mContentView.setValue("SET_WATERMARK_ANGLE", "-300");
        mContentView.setValue("SET_WATERMARK_TXTHORIMGZOOM", "20");

        mContentView.freshClearPDF();
        return false;
    }

    private void saveAs() {
        // Writes a copy to the user's pm folder named pm_ plus the file name: /a/b/report.pdf
        // becomes <pm dir>/pm_report.pdf. The save runs on a new thread and reports back through
        // mMyHandler.
        final String savePath = new StringBuilder(FilePathUtils.getUserDir(getApplicationContext(), "pm").getAbsolutePath()).append(File.separator).append("pm_").append(mCurAttach.getFilePath().substring(mCurAttach.getFilePath().lastIndexOf(File.separator) + 1)).toString();

        showProgress(getString(R.string.pm_saving_data));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int saveLocalResult = mContentView.saveFileEx(savePath, 0);
                    // Only 1 counts as saved; the origin JSON then gets the new path and a pm_
                    // file id before it is registered as downloaded, and mCurAttach keeps that
                    // changed JSON afterwards.
                    if (saveLocalResult == 1) {
                        JSONObject object = new JSONObject(mCurAttach.getOriginJson());
                        object.put("localFilePath", savePath);
                        object.put("fileId", "pm_" + mCurAttach.getFileId());
                        mCurAttach.setOriginJson(object.toString());

                        boolean copyToDownloaded = PMFileDownloadUtils.saveFileToDownloaded(object);
                        mMyHandler.sendEmptyMessage(copyToDownloaded ? SAVE_FILE_SUCCCESS : SAVE_FILE_FAILED);
                        return;
                    }

                    mMyHandler.sendEmptyMessage(SAVE_FILE_FAILED);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 保存失败
                mMyHandler.sendEmptyMessage(SAVE_FILE_FAILED);
            }
        }).start();
    }

    /**
     * Moves to the chapter's page and y, updates the floating bar and sends the position to
     * followers.
     */
    @Override
    public void onOutlineItemClick(PMChapter chapter) {
        int pageNum = chapter.getPage();
        int y = chapter.getY();

        mContentView.gotoPosition(pageNum, y);
        mContentView.freshClearReadyPDF();
        mFloatOptBottomView.setPosition(pageNum, y);
        sendReaderPosition();
    }

    private void showBookMarkList() {
        if (mPMBookMarkViewUtils == null) {
            mPMBookMarkViewUtils = new PMBookMarkViewUtils();
        }

        // The panel gets a filtered copy without state 2 entries; a missing list shows as empty.
        List<PMBookMark> validBookMarks = new ArrayList<>();
        if (mBookMarkList != null) {
            for (PMBookMark bookMark : mBookMarkList) {
                if (bookMark.getState() != 2) {
                    validBookMarks.add(bookMark);
                }
            }
        }

        mPMBookMarkViewUtils.showBookMark(this, this, validBookMarks);
    }

    @Override
    public void onBookMarkItemClick(PMBookMark bookMark) {
        // Location must be page,y with two integers; a different field count does nothing, and a
        // parse failure shows the invalid bookmark toast.
        try {
            String[] positionArray = bookMark.getLocation().split(",");
            if (positionArray.length == 2) {
                int page = Integer.parseInt(positionArray[0]);
                int y = Integer.parseInt(positionArray[1]);

                mContentView.gotoPosition(page, y);
                mContentView.freshClearReadyPDF();
                mFloatOptBottomView.setPosition(page, y);
                sendReaderPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
            PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_invalid_book_mark);
        }

    }

    @Override
    public void onBookMarkDel(final PMBookMark bookMark) {
        if (bookMark == null) {
            return;
        }

        // Built once with empty text; the confirm text is set for each bookmark before the dialog
        // is shown.
        if (mDelBookmarkConfirmDialog == null) {
            mDelBookmarkConfirmDialog = new PMConfirmDialog(this, "");
        }

        mDelBookmarkConfirmDialog.setContent(getString(R.string.pm_delete_bookmark_confirm, bookMark.getName()));
        mDelBookmarkConfirmDialog.setOnConfirmDialogListener(new PMConfirmDialog.OnConfirmDialogListener() {
            @Override
            public void onOKClick(View v, Map<String, String> map) {
                if (mIsOfflineModel) {
                    offlineDelBookmark(bookMark);
                } else {
                    delBookMark(bookMark);
                }
            }

            @Override
            public void onCancel(View v, Map<String, String> map) {
            }
        });
        mDelBookmarkConfirmDialog.show();
    }

    private void delBookMark(final PMBookMark bookMark) {
        showProgress("");
        PMDataUtils.requestDelBookMark(bookMark, new PMBaseCallback<Boolean>() {
            @Override
            public void onCallback(Boolean result) {
                hideProgress();

                // On success the bookmark is removed from the list only when the panel exists, and
                // the panel is then refreshed with the full list.
                if (result) {
                    if (mPMBookMarkViewUtils != null) {
                        mBookMarkList.remove(bookMark);
                        mPMBookMarkViewUtils.updateData(mBookMarkList);
                    }
                }
            }
        });
    }

    /**
     * Finds a local path for attach (offline lookup or online download), validates it and calls
     * loadFile; the post-open handler completes the switch. Failures before the open close the
     * progress dialog, while success leaves it for the handler path.
     */
    private void changeAttach(final PMAttach attach) {
        try {
            showProgress(getString(R.string.pm_loading_data));
            JSONObject downloadObject = new JSONObject(attach.getOriginJson());
            if (mIsOfflineModel) {
                attach.setFilePath(OfflineDataUtils.findAttPath(downloadObject.optString("fileId"), mOfflineUserId));
                if (parseCurrOpenAttachData(attach)) {
                    if (!loadFile(attach)) {
                        hideProgress();
                    }
                } else {
                    hideProgress();
                }
            } else {
                // Download callbacks post their work with runOnUiThread before touching views or
                // the content view.
                PMFileDownloadUtils.downloadDocument(downloadObject, getApplicationContext(), mSyncScreenLocked, new PMDownloadOpenListener() {
                    @Override
                    public void onOpenFile(String openType, final String path, final String fileName) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                attach.setFilename(fileName);
                                attach.setFilePath(path);

                                if (parseCurrOpenAttachData(attach)) {
                                    if (!loadFile(attach)) {
                                        hideProgress();
                                    }
                                } else {
                                    hideProgress();
                                    PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_load_data_failed);
                                }
                            }
                        });
                    }

                    @Override
                    public void onMessage(String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_load_data_failed);

                                hideProgress();
                            }
                        });
                    }

                    @Override
                    public void onMessage(JSONObject message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_load_data_failed);
                                hideProgress();
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            hideProgress();
            PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_load_data_failed);

            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * Each call stores the newest dialog, so hideProgress closes only the one shown last.
     */
    private void showProgress(String message) {
        mProgressDialog = CMPDialogUtil.showProgressDialog(this, message);
    }

    private void hideProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with unsaved edits on editable material shows the save prompt and returns false
        // without calling super, so the default back action does not run; both answers then close
        // the reader.
        if (keyCode == KeyEvent.KEYCODE_BACK && mDataChanged && mCurAttach.isCanEdit()) {
            showSaveConfirmDialog(getString(R.string.pm_modified_confirm), true, true, null);
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 发送组装好的签章信息
     */
    private void sendSignData() {
        // 未同步至屏状态下不发送数据
        if (!PMCommunicateUtils.getInstance().isSyncing()) {
            return;
        }

        // Sends every node of the current user with an empty recipient, while the accept_sync
        // reply passes the sender; nothing is sent unless syncing.
        String data = getReaderSignData();
        PMCommunicateUtils.getInstance().sendReaderSignData(getApplicationContext(), data, mUserName, "");
    }

    /**
     * Binder callback from the communication service; each message is handled on the UI thread.
     * Type 3 carries reader, global or server commands, and type 4 carries user status.
     */
    class MessageListener extends PMIMessageListener.Stub {
        @Override
        public void onReceived(final PMMessage message) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (message.getMsgType() == 3) {// 消息
                            // 透传消息
                            JSONObject msgObject = new JSONObject(message.getData());
                            final PMCommunicateData data = PMCommunicateUtils.parseData(msgObject);
                            // Reader data is applied only by locked readers: it replaces the
                            // presider's nodes or moves the view, and may change the orientation.
                            if (PMCommunicateUtils.isReaderData(msgObject)) {
                                if (!mSyncScreenLocked) {
                                    return;
                                }

                                // 签章信息
                                if ("change_signed".equals(data.getCmd())) {
                                    if (mContentView != null) {
                                        // Nodes of the sending user are removed with forceDelNodes
                                        // before the received set is pasted, so the view holds
                                        // that user's latest nodes.
                                        mContentView.forceDelNodes(data.getDjUser());
                                        mContentView.pasteNodes(data.getSd());
                                        mContentView.freshClearReadyPDF();
                                    }

                                    if (data.getOrien() == 1) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    } else if (data.getOrien() == 2) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    }
                                    // 位置信息
                                } else if ("change_position".equals(data.getCmd())) {
                                    if (mContentView != null) {
                                        mContentView.gotoPosition(data.getP(),
                                                data.getW(), data.getH(), data.getX(), data.getY());
                                        mContentView.freshClearReadyPDF();
                                    }

                                    if (data.getOrien() == 1) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    } else if (data.getOrien() == 2) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    }
                                }
                            } else if (PMCommunicateUtils.isGlobalData(msgObject)) {

                                if ("accept_sync".equals(data.getCmd())) {
                                    // A follower accepted: a presider who is syncing sends its
                                    // nodes and full position with zoom to that sender alone.
                                    if (mSyncScreenLocked || !PMCommunicateUtils.getInstance().isPersiderSyncing() || mContentView == null) {
                                        return;
                                    }

                                    final String signData = getReaderSignData();
                                    PMCommunicateUtils.getInstance().sendReaderSignData(getApplicationContext(), signData, mUserName, message.getSender());

                                    PMCommunicateData data1 = new PMCommunicateData();
                                    data1.setP(mContentView.getCurrPage());
                                    data1.setY(mContentView.getPositionY());

                                    float currZoom = mContentView.getCurrZoom();
                                    int[] position = mContentView.getPosition();
                                    if (position.length == 3) {
                                        data1.setP(position[0]);
                                        data1.setX(position[1]);
                                        data1.setY(position[2]);
                                    }
                                    data1.setZm(currZoom);

                                    PMCommunicateUtils.getInstance().sendReaderPosition(getApplicationContext(), data1, message.getSender());
                                } else if ("req_join_sync".equals(data.getCmd())) {
                                    // A join request is answered by inviting the sender with the
                                    // current material.
                                    PMCommunicateUtils.getInstance().inviteSync(getApplicationContext(), message.getSender(), mCurAttach.getMaterialId(), mCurAttach.getOriginJson());
                                } else if ("invite_sync".equals(data.getCmd())) {
                                    // Only locked readers with a material payload follow an
                                    // invite; checkMaterialViewAuth checks access before the
                                    // switch.
                                    if (!mSyncScreenLocked || data.getOfp() == null || data.getOfp().length() <= 0) {
                                        return;
                                    }

                                    checkMaterialViewAuth(data, message.getSender());
                                } else if ("stop_sync".equals(data.getCmd())) {
                                    // A global stop closes locked readers; others hide the join
                                    // button and re-check whether they may start.
                                    if (mSyncScreenLocked) {
                                        PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_sync_ended);
                                        finish();
                                    } else {
                                        mTvJoinSyncScreen.setVisibility(View.GONE);
                                        checkAbleStartSync();
                                    }
                                }
                            } else if (PMCommunicateUtils.isServerData(msgObject)) {
                                if ("stop_sync".equals(data.getCmd())) {
                                    mTvJoinSyncScreen.setVisibility(View.GONE);

                                    // While syncing, ext 1 and 3 close the reader; 2 and 4 keep a
                                    // presider's reader open with sync stopped and zoom unlocked
                                    // (2 resets the button, 4 hides it) but close a follower's
                                    // reader.
                                    if (PMCommunicateUtils.getInstance().isSyncing()) {
                                        final String ext = data.getExt();
                                        if ("1".equals(ext)) {
                                            PMCommunicateUtils.getInstance().stopSync(getApplicationContext());
                                            PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_server_secretary_close_sync_meeting);
                                            finish();
                                        } else if ("2".equals(ext)) {
                                            PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_server_secretary_stop_sync);

                                            if (PMCommunicateUtils.getInstance().isPersider()) {
                                                PMCommunicateUtils.getInstance().stopSync(getApplicationContext());
                                                mTvSyncScreen.setTag("");
                                                mTvSyncScreen.setText(R.string.pm_btn_start_sync);
                                                mTvSyncScreen.setBackground(getResources().getDrawable(R.drawable.pm_shape_start_sync_btn));

                                                // 取消缩放限制
                                                mContentView.setCanZoom(true);
                                            } else {
                                                PMCommunicateUtils.getInstance().stopSync(getApplicationContext());
                                                finish();
                                            }
                                        } else if ("3".equals(ext)) {
                                            PMCommunicateUtils.getInstance().stopSync(getApplicationContext());
                                            PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_server_lose_material_auth);
                                            finish();
                                        } else if ("4".equals(ext)) {
                                            PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_server_lose_sync_auth);
                                            if (PMCommunicateUtils.getInstance().isPersider()) {
                                                PMCommunicateUtils.getInstance().stopSync(getApplicationContext());

                                                // 取消缩放限制
                                                mContentView.setCanZoom(true);

                                                // 隐藏停止同步按钮
                                                setTvSyncScreenVisibility(View.GONE);
                                            } else {
                                                PMCommunicateUtils.getInstance().stopSync(getApplicationContext());
                                                finish();
                                            }
                                        }
                                    } else {//非同步情况下
                                        // When not syncing, sync is stopped first; then ext 1 and
                                        // 3 close the reader, 4 hides the sync button, and other
                                        // values change nothing more.
                                        PMCommunicateUtils.getInstance().stopSync(getApplicationContext());
                                        final String ext = data.getExt();
                                        if ("1".equals(ext)) {
                                            PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_server_secretary_close_meeting);
                                            finish();
                                        } else if ("3".equals(ext)) {
                                            PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_server_lose_material_auth);
                                            finish();
                                        } else if ("4".equals(ext)) {
                                            // 隐藏停止同步按钮
                                            PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_server_lose_sync_auth);
                                            setTvSyncScreenVisibility(View.GONE);
                                        }
                                    }
                                } else if ("invite_sync".equals(data.getCmd())) {
                                    PMCommunicateUtils.getInstance().inviteSync(getApplicationContext(), "", mCurAttach.getMaterialId(), mCurAttach.getOriginJson());
                                } else if ("apply_approved".equals(data.getCmd())) {
                                    setTvApplySyncScreenVisibility(View.GONE);
                                    setTvSyncScreenVisibility(View.VISIBLE);
                                } else if ("apply_sent".equals(data.getCmd())) {
                                    setTvApplySyncScreenVisibility(View.VISIBLE);
                                    setTvSyncScreenVisibility(View.GONE);

                                    mTvApplySyncScreen.setTag("1");
                                    mTvApplySyncScreen.setText(R.string.pm_btn_sync_apply_sent);
                                } else if ("apply_reset".equals(data.getCmd())) {
                                    setTvApplySyncScreenVisibility(View.VISIBLE);
                                    setTvSyncScreenVisibility(View.GONE);

                                    mTvApplySyncScreen.setTag("1");
                                    mTvApplySyncScreen.setText(R.string.pm_btn_apply_stop_sync);
                                } else if ("pm_vote_start".equals(data.getCmd())) {
                                    // The vote start ext is JSON; votes for a meeting other than
                                    // the client's group are ignored.
                                    JSONObject jsonObject = new JSONObject(data.getExt());
                                    String meetingId = jsonObject.optString("meetingId", "");
                                    String voteId = jsonObject.optString("voteId", "");
                                    if (!meetingId.equals(PMCommunicateClient.getInstance().getGroup())) {
                                        return;
                                    }

                                    PMMeetingStateViewUtils.getInstance().showVoteStartedDialog(meetingId, voteId, mDataChanged);

                                }
                            }
                        } else if (message.getMsgType() == 4 && message.getData() != null && message.getData().length() > 0) {
                            // 用户状态
                            JSONObject msgObject = new JSONObject(message.getData());
                            // A user coming online is invited at once by an unlocked presider.
                            if ("online".equals(msgObject.optString("event"))
                                    && !mSyncScreenLocked
                                    && PMCommunicateUtils.getInstance().isPersider()) {
                                PMCommunicateUtils.getInstance().inviteSync(getApplicationContext(), message.getSender(), mCurAttach.getMaterialId(), mCurAttach.getOriginJson());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e(e.getMessage(), e);
                    }
                }

            });
        }
    }

    /**
     * Connection callbacks from the service; only onDisconnected and onConnected change anything
     * in this class.
     */
    class ConnectionListener extends PMIConnectionListener.Stub {
        @Override
        public void onConnecting(int code) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!PMCommunicateUtils.getInstance().isSyncing()) {
                        return;
                    }
                }
            });
        }

        @Override
        public void onConnectFailed(String code) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!PMCommunicateUtils.getInstance().isSyncing()) {
                        return;
                    }
                }
            });
        }

        @Override
        public void onDisconnected(String code) throws RemoteException {
            // Checked on the binder thread before posting; readers that are not syncing ignore
            // disconnects.
            if (!PMCommunicateUtils.getInstance().isSyncing()) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDisconnectedTipDialog == null) {
                        mDisconnectedTipDialog = new PMDisconnectedTipDialog(PMCalteMexReaderActivity.this);
                        mDisconnectedTipDialog.setCanceledOnTouchOutside(false);
                    }

                    mDisconnectedTipDialog.setOnConfirmDialogListener(new PMDisconnectedTipDialog.OnConfirmDialogListener() {
                        @Override
                        public void onTimeCompleted(boolean isConnected) {
                            if (mSyncScreenLocked) {
                                if (!isConnected) {
                                    finish();
                                }
                                return;
                            }

                            if (!isConnected) {
                                PMCommunicateUtils.getInstance().stopSync(getApplicationContext());
                                mTvSyncScreen.setTag("");
                                mTvSyncScreen.setText(R.string.pm_btn_start_sync);
                                mTvSyncScreen.setBackground(getResources().getDrawable(R.drawable.pm_shape_start_sync_btn));

                                // 取消缩放限制
                                mContentView.setCanZoom(true);
                            } else {
                                PMViewUtils.showCenterToast(getApplicationContext(), "已连接");
                            }


                        }
                    });

                    if (!mDisconnectedTipDialog.isShowing()) {
                        mDisconnectedTipDialog.show();
                    }
                }
            });
        }

        @Override
        public void onConnected() throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A presider re-invites followers after reconnecting; any disconnect tip still
                    // shown is then closed.
                    if (PMCommunicateUtils.getInstance().isSyncing()
                            && PMCommunicateUtils.getInstance().isPersider()
                            && !mSyncScreenLocked) {
                        PMCommunicateUtils.getInstance().inviteSync(getApplicationContext(), "", mCurAttach.getMaterialId(), mCurAttach.getOriginJson());
                        PMViewUtils.showCenterToast(getApplicationContext(), "连接成功");
                    }

                    // 重连后关闭掉线提示
                    if (PMCommunicateUtils.getInstance().isSyncing()
                            && mDisconnectedTipDialog != null
                            && mDisconnectedTipDialog.isShowing()) {
                        LogUtils.d("PMDisconnectTipDialog", "dismiss-3");
                        mDisconnectedTipDialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onAttachItemClick(PMAttach attach) {
        if (mPMAttachListViewUtils != null) mPMAttachListViewUtils.hide();

        onAttachChange(attach);
    }

    private void onAttachChange(final PMAttach attach) {
        // Copies the first attachment's auth code and meeting type onto the chosen one, since list
        // entries may lack them.
        attach.setDjAuthCode(mAuthCode);
        attach.setMeetingType(mMeetingType);

        String fileName = attach.getFilename();
        String ext = "";
        if (fileName != null && fileName.contains(".") && !fileName.endsWith(".")) {
            ext = fileName.substring(fileName.lastIndexOf("."));
        }

        // Accepts the file when the filename extension or the file type, ignoring case, is .aip,
        // .pdf or .ofd. report.PDF gives .pdf and passes; report. or a name without a dot gives an
        // empty extension and falls back to the type, which must include the dot.
        if (!TextUtils.isEmpty(fileName) && mAllowFileTypeList.indexOf(ext.toLowerCase()) != -1
                || !TextUtils.isEmpty(attach.getFileType()) && mAllowFileTypeList.indexOf(attach.getFileType().toLowerCase()) != -1) {
            if (mDataChanged && mCurAttach.isCanEdit()) {
                showSaveConfirmDialog(getString(R.string.pm_modified_confirm), false, false, attach);
            } else {
                changeAttach(attach);
            }
            return;
        }

        PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_unknown_file_format);
    }

    private void checkSyncStatus(final int syncScreenVisibility, final int applyScreenSyncVisibility) {
        // 当前用户是主传屏人，显示停止同步按钮
        if (PMCommunicateUtils.getInstance().isPersiderSyncing()) {
            mTvSyncScreen.setVisibility(View.VISIBLE);
            return;
        }

        PMSyncScreenUtils.getInstance().canJoinSyncScreen(new PMSyncScreenUtils.CanJoinSyncScreenCallback() {
            @Override
            public void onCanJoin(final boolean canJoinByInvalidPresider, final String presiderId) {
                // When connected and a presider id other than the stored one is reported, the join
                // button shows and a visible start button is hidden.
                boolean virtual = PMCommunicateClient.getInstance().isConnected()
                        && !TextUtils.isEmpty(presiderId)
                        && !presiderId.equals(PMCommunicateUtils.getInstance().getPresiderId());
                int visible = virtual ? View.VISIBLE : View.GONE;
                if (syncScreenVisibility == View.VISIBLE && virtual) {
                    mTvSyncScreen.setVisibility(View.GONE);
                } else {
                    mTvSyncScreen.setVisibility(syncScreenVisibility);
                }
                mTvApplySyncScreen.setVisibility(applyScreenSyncVisibility);

                mTvJoinSyncScreen.setVisibility(visible);
                // When the join is not allowed through an invalid presider, checkAbleStartSync
                // decides the start button.
                if (!canJoinByInvalidPresider) {
                    checkAbleStartSync();
                }
            }
        }, false);
    }

    private void joinSyncScreen() {
        PMSyncScreenUtils.getInstance().canJoinSyncScreen(new PMSyncScreenUtils.CanJoinSyncScreenCallback() {
            @Override
            public void onCanJoin(final boolean canJoinByInvalidPresider, String presiderId) {
                // Not joinable hides the join button and checks start rights; an empty presider id
                // only shows a toast; otherwise a join request goes to that presider.
                if (!canJoinByInvalidPresider) {
                    mTvJoinSyncScreen.setVisibility(View.GONE);
                    checkAbleStartSync();
                    return;
                }

                if (TextUtils.isEmpty(presiderId.trim())) {
                    PMViewUtils.showCenterToast(R.string.pm_presider_invalid);
                    return;
                }

                PMCommunicateUtils.getInstance().requestSync(BaseApplication.getInstance(), presiderId);
            }
        }, true);
    }

    private void checkAbleStartSync() {
        PMSyncScreenUtils.getInstance().checkAbleStartSync(mCurAttach.getMaterialId(), new PMBaseCallback<Boolean>() {
            @Override
            public void onCallback(Boolean result) {
                // Only the server's answer shows or hides the start button.
                mTvSyncScreen.setVisibility(result ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void checkSyncAction() {
        // Starts a sync after the server check: 0 invites followers; 1 and 2 show a toast and
        // close the reader; 3 to 5 and other values only show a toast; null returns silently.
        if (mSyncScreenLocked) {
            return;
        }
        PMSyncScreenUtils.canUseScreenSync(mCurAttach.getMaterialId(), new PMBaseCallback<Integer>() {
            @Override
            public void onCallback(Integer result) {
                hideProgress();
                if (result == null) {
                    return;
                }
                switch (result) {
                    case 0:
                        if (PMCommunicateUtils.getInstance().inviteSync(getApplicationContext(), "", mCurAttach.getMaterialId(), mCurAttach.getOriginJson())) {
                            PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_started_sync_tip);

                            // On success tag 1 turns the button into a stop button, and 100 ms
                            // later zoom is reset to the value at open and then disabled.
                            mTvSyncScreen.setTag("1");
                            mTvSyncScreen.setText(R.string.pm_btn_stop_sync);
                            mTvSyncScreen.setBackground(getResources().getDrawable(R.drawable.pm_shape_stop_sync_btn));

                            mMyHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 恢复默认缩放，确保同步中的正常显示
                                    if (mDefaultZoomValue >= 0) {
                                        mContentView.setZoomByCenter(mDefaultZoomValue);
                                    }

                                    // 限制缩放
                                    mContentView.setCanZoom(false);
                                    mContentView.freshClearPDF();
                                }
                            }, 100);
                        } else {
                            PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_start_sync_failed);
                        }
                        break;
                    case 1:
                        PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_meeting_ended);
                        finish();
                        break;
                    case 2:
                        PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_material_auth_none);
                        finish();
                        break;
                    case 3:
                        PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_sync_auth_num_none);
                        break;
                    case 4:
                        PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_sync_auth_none);
                        break;
                    case 5:
                        PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_other_sync_doing_tip);
                        break;
                    default:
                        PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_start_sync_failed);
                        break;
                }
            }
        });
    }

    /**
     * A locked reader follows a presider's material switch: the invite payload becomes the
     * attachment. After an access result of 0 the sender becomes presider and the attachment opens
     * with this reader's auth code; 1 closes the reader, and other results only close the progress
     * dialog.
     */
    private void checkMaterialViewAuth(final PMCommunicateData data, final String sender) {
        if (!mSyncScreenLocked) {
            return;
        }

        final PMAttach attach = GsonUtil.fromJson(data.getOfp(), PMAttach.class);
        if (attach == null) {
            PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_material_change_sync_request_failed);
            finish();
            return;
        }

        PMDataUtils.requestMaterialViewAuth(attach.getMaterialId(), new PMBaseCallback<Integer>() {
            @Override
            public void onCallback(Integer result) {
                if (result == 0) {
                    PMCommunicateUtils.getInstance().setPresiderId(sender);
                    PMCommunicateUtils.getInstance().setPresiderName(data.getUser());
                    attach.setDjAuthCode(mCurAttach.getDjAuthCode());
                    attach.setOriginJson(data.getOfp());
                    attach.setCurOpen(true);
                    changeAttach(attach);
                } else {
                    if (result == 1) {
                        finish();
                    } else {
                        hideProgress();
                    }
                }
            }
        });
    }

    private void setTvSyncScreenVisibility(int visibility) {
        mTvSyncScreen.setVisibility(visibility);
        mTvSyncScreenLastVisibility = visibility;
    }

    private void setTvApplySyncScreenVisibility(int visibility) {
        mTvApplySyncScreen.setVisibility(visibility);
        mTvApplySyncScreenLastVisibility = visibility;
    }

    private void changeFloatOptBtnVisible(MotionEvent event) {
        boolean actionAllow = false;
        // 在普通阅读状态下才允许操作
        if(mContentView.getCurrAction() == 0) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mContentViewTouchDownTime = System.currentTimeMillis();
                    mContentViewTouchDownX = event.getX();
                    mContentViewTouchDownY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if ((System.currentTimeMillis() - mContentViewTouchDownTime) < 300
                            && (Math.abs(event.getX() - mContentViewTouchDownX) < 2f)
                            && (Math.abs(event.getY() - mContentViewTouchDownY) < 2f)) {
                        mContentViewTouchDownX = 0;
                        mContentViewTouchDownY = 0;
                        mContentViewTouchDownTime = 0;
                        actionAllow = true;
                    }
                    break;
            }
        }

        if(!actionAllow) {
            return;
        }

        if(mFloatOptBottomView != null) {
            changeFloatButtonVisibility(mFloatOptBottomView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 改变悬浮按钮显示状态
     */
    private void changeFloatButtonVisibility(int visibility) {
        // Remembers the chosen state for onConfigurationChanged.
        mFloatButtonVisibility = visibility;
        mFloatOptBottomView.setVisibility(visibility);
        mLLSyncBtn.setVisibility(visibility);

        // Offline readers do not show the sync buttons.
        if (mIsOfflineModel) {
            mLLSyncBtn.setVisibility(View.GONE);
        }

        // 横屏状态下显示或隐藏第二行，纵屏状态下显示或隐藏第二、三行
        if (PMViewUtils.isLandscape(PMCalteMexReaderActivity.this)) {
            mLlTopNavSecond.setVisibility(visibility);
        } else {
            mFlTopNavThirdV.setVisibility(visibility);

            if (mCurAttach.isCanEdit()) {
                mLlTopNavSecond.setVisibility(visibility);
            } else {
                mLlTopNavSecond.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends page and y with an empty recipient; callers that need x or zoom build their own data.
     */
    private void sendReaderPosition() {
        // 若在同步至屏状态，则将位置信息传输到客户端
        if (PMCommunicateUtils.getInstance().isPersiderSyncing()) {
            int pageNum = mContentView.getCurrPage();
            int position_y = mContentView.getPositionY();
            PMCommunicateData data = new PMCommunicateData();
            data.setP(pageNum);
            data.setY(position_y);

            PMCommunicateUtils.getInstance().sendReaderPosition(getApplicationContext(), data, "");
        }
    }

    /**
     * Checks apply rights first: 0 sends the application, 1 and 2 close the reader after a toast,
     * 4 and other values only show a toast, and null returns silently.
     */
    private void checkApplyScreenRight() {
        if (mSyncScreenLocked) {
            return;
        }
        PMSyncScreenUtils.checkApplyScreenAuth(mCurAttach.getMaterialId(), new PMBaseCallback<Integer>() {
            @Override
            public void onCallback(Integer result) {
                hideProgress();
                if (result == null) {
                    return;
                }

                switch (result) {
                    case 0:
                        applyScreenSync();
                        break;
                    case 1:
                        PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_meeting_ended);
                        finish();
                        break;
                    case 2:
                        PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_material_auth_none);
                        finish();
                        break;
                    case 4:
                        PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_sync_apply_auth_none);
                        break;
                    default:
                        PMViewUtils.showCenterToast(getApplicationContext(), R.string.pm_sync_apply_failed);
                        break;
                }
            }
        });
    }

    /**
     * The server's answer only closes the dialog; button changes arrive later as apply_sent or
     * apply_reset messages.
     */
    private void applyScreenSync() {
        showProgress(getString(R.string.pm_apply_sync_screen));
        PMSyncScreenUtils.applyScreenSync(new PMBaseCallback<Boolean>() {
            @Override
            public void onCallback(Boolean t) {
                hideProgress();
            }
        });
    }

    @Override
    protected String getScreenShotPageTitle() {
        return null;
    }

    /**
     * Floating-bar actions: single page steps, topic steps through the agenda tree and a direct
     * position change, each reported to followers.
     */
    class MyOnFloatBottomOperateListener implements PMFloatOptBottomView.OnOperateListener {
        @Override
        public void onPrePage() {
            // Steps back from the page in getPosition, clamped at 0, so from page 0 it stays on 0.
            int pageNum = mContentView.getPosition()[0];
            pageNum -= 1;
            pageNum = pageNum >= 0 ? pageNum : 0;

            mContentView.gotoPosition(pageNum, 1);
            mContentView.freshClearReadyPDF();

            int currPageNum = mContentView.getCurrPage();
            int position_y = mContentView.getPositionY();

            mFloatOptBottomView.setPosition(currPageNum, position_y);
            sendReaderPosition();
        }

        @Override
        public void onNextPage() {
            // position 是一维数组，保存了滚动到的位置，position[0]：页码，position[1], position[2]：x,y值
            int pageNum = mContentView.getPosition()[0];
            pageNum += 1;
            // Clamped to the last page index: with 10 pages, index 9 stays on 9.
            pageNum = pageNum >= mContentView.getPageCount() ? mContentView.getPageCount() - 1 : pageNum;

            mContentView.gotoPosition(pageNum, 1);
            mContentView.freshClearReadyPDF();

            int currPageNum = mContentView.getCurrPage();
            int position_y = mContentView.getPositionY();

            mFloatOptBottomView.setPosition(currPageNum, position_y);
            sendReaderPosition();
        }

        /**
         * Hides open panels and the attachment button, then loads the tree for the target material
         * with init false, which opens its master document.
         */
        private void loadMaterial(String materialId) {
            if(mPMAttachListViewUtils != null) {
                mPMAttachListViewUtils.hide();
            }

            if(mSearchView != null) {
                mSearchView.hide();
            }

            if(mHistoryAnnotationViewUtils != null) {
                mHistoryAnnotationViewUtils.hide();
            }

            mTvAttachList.setVisibility(View.GONE);

            loadAgendaAttachTreeM3(false, materialId);
        }

        @Override
        public void onPreTopic() {
            // Does nothing when the agenda has no previous material.
            if(mTreeDataParser.getAgendaParam() == null || TextUtils.isEmpty(mTreeDataParser.getAgendaParam().previousMaterialId)) {
               return;
            }

            loadMaterial(mTreeDataParser.getAgendaParam().previousMaterialId);
        }

        @Override
        public void onNextTopic() {
            if(mTreeDataParser.getAgendaParam() == null || TextUtils.isEmpty(mTreeDataParser.getAgendaParam().nextMaterialId)) {
                return;
            }

            loadMaterial(mTreeDataParser.getAgendaParam().nextMaterialId);
        }

        @Override
        public void onPositionChanged(int pageNum, int y) {
            mContentView.gotoPosition(pageNum, y);
            mContentView.freshClearReadyPDF();
            sendReaderPosition();
        }
    }

    /**
     * Builds the agenda tree from the attTree extra: when it parses as a list, the materials of
     * its first entry become the tree, otherwise the raw string is used. The topic buttons follow
     * the parsed agenda flags.
     */
    private void offlineShowAttTree() {
        mTvAttachList.setVisibility(View.VISIBLE);

        String result = getIntent().getStringExtra("attTree");

        if (StringUtils.isEmpty(result)) {
            return;
        }

        List tree = GsonUtil.fromJson(result, List.class);

        Map map = new HashMap();

        if (tree != null) {
            map.put("tree", GsonUtil.toJson(((Map) tree.get(0)).get("materials")));
        } else {
            map.put("tree", result);
        }

        PMH5TreeData h5TreeData = GsonUtil.fromJson(map.toString(), PMH5TreeData.class);

        mTreeDataParser = new PMTreeDataParser();
        mTreeDataParser.parseH5TreeDataToTreeViewData(h5TreeData);

        if (mFloatOptBottomView != null) {
            if (mTreeDataParser.getAgendaParam() == null) {
                mFloatOptBottomView.setPreTopicVisible(false);
                mFloatOptBottomView.setNextTopicVisible(false);
            } else {
                mFloatOptBottomView.setPreTopicVisible(mTreeDataParser.getAgendaParam().hasPrevious);
                mFloatOptBottomView.setNextTopicVisible(mTreeDataParser.getAgendaParam().hasNext);
            }
        }
    }

    /**
     * Offline reads the tree from the intent; online requests it with init true.
     */
    private void loadAgendaAttachTreeM3(String materialId) {
        if(mIsOfflineModel) {
            offlineShowAttTree();
        } else {
            loadAgendaAttachTreeM3(true, materialId);
        }
    }

    private void loadAgendaAttachTreeM3(boolean init, final String materialId) {
        // With init false (topic navigation) it shows progress, then opens the tree's master
        // attachment or asks when there is none; with init true it only refreshes the tree and
        // topic buttons.
        if (!init) {
            showProgress(getString(R.string.pm_loading_data));
        }

        PMDataUtils.requestAgendaAttachTreeM3(materialId, mBeFrom, new PMBaseCallback<PMH5TreeData>() {
            @Override
            public void onCallback(PMH5TreeData h5TreeData) {
                hideProgress();

                mTvAttachList.setVisibility(View.VISIBLE);

                mTreeDataParser = new PMTreeDataParser();
                mTreeDataParser.parseH5TreeDataToTreeViewData(h5TreeData);

                if (mFloatOptBottomView != null) {
                    if (mTreeDataParser.getAgendaParam() == null) {
                        mFloatOptBottomView.setPreTopicVisible(false);
                        mFloatOptBottomView.setNextTopicVisible(false);
                    } else {
                        mFloatOptBottomView.setPreTopicVisible(mTreeDataParser.getAgendaParam().hasPrevious);
                        mFloatOptBottomView.setNextTopicVisible(mTreeDataParser.getAgendaParam().hasNext);
                    }
                }

                if (!init && mTreeDataParser.getMasterNode() == null) {
                    if (mMasterMaterialNotExistDialog == null) {
                        mMasterMaterialNotExistDialog = new PMConfirmDialog(PMCalteMexReaderActivity.this, getString(R.string.pm_master_changed));
                    }

                    mMasterMaterialNotExistDialog.setOnConfirmDialogListener(new PMConfirmDialog.OnConfirmDialogListener() {
                        @Override
                        public void onOKClick(View v, Map<String, String> map) {
                            // OK retries through the one-argument overload, which passes init
                            // true, so the retry refreshes the tree but opens no document.
                            loadAgendaAttachTreeM3(materialId);
                        }

                        @Override
                        public void onCancel(View v, Map<String, String> map) {
                            // Cancel hides both topic buttons so the missing master is not
                            // requested again.
                            if(mFloatOptBottomView != null) {
                                mFloatOptBottomView.setPreTopicVisible(false);
                                mFloatOptBottomView.setNextTopicVisible(false);
                            }
                        }
                    });
                    mMasterMaterialNotExistDialog.show();
                } else if (!init && mTreeDataParser.getMasterNode() != null && mTreeDataParser.getMasterNode().getValue() != null) {
                    PMAttach attach = (PMAttach) mTreeDataParser.getMasterNode().getValue();
                    onAttachChange(attach);
                }
            }
        });
    }

    /**
     * Clears and hides the history first so an old list cannot show for the new document; the
     * callback closes the loading dialog and shows the button only when online and entries
     * arrived.
     */
    private void loadHistoryAnnotation(PMAttach attach) {
        if (mHistoryAnnotationAttachList == null) {
            mHistoryAnnotationAttachList = new ArrayList<>();
        }
        mHistoryAnnotationAttachList.clear();

        if (mHistoryAnnotationViewUtils != null) {
            mHistoryAnnotationViewUtils.hide();
        }

        mTvHistoryAnnotation.setVisibility(View.GONE);

        PMDataUtils.requestHistoryAnnotation(attach, new PMBaseCallback<List<PMAttach>>() {
            @Override
            public void onCallback(List<PMAttach> data) {
                hideProgress();

                if (data != null) {
                    mHistoryAnnotationAttachList.addAll(data);
                }

                int visibility = mHistoryAnnotationAttachList == null ||
                        mHistoryAnnotationAttachList.size() <= 0
                        || mIsOfflineModel ? View.GONE : View.VISIBLE;
                mTvHistoryAnnotation.setVisibility(visibility);
            }
        });
    }
}

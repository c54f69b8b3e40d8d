/*
 * Shows the conversation list in a RecyclerView that is wrapped by a header adapter, with header
 * rows placed above the conversations. The headers are a shared status banner (network error,
 * multi-device login, background update), a legacy update banner, a quick-entry row and, when an
 * associated account exists, a row for messages from other companies. ConversationInfoManager
 * supplies the data: the first list on create, a refresh on pull and on resume, and change
 * notifications that are merged into one reload 500 ms later. Listeners on two update managers
 * drive the banners through the UI thread, and while CMPCheckUpdate reports an update in progress,
 * handleClickThrow blocks item, toolbar and quick-entry clicks. onDestroyView removes the
 * online-status, update, quick-entry, font-broadcast, associated-message and device-online
 * listeners.
 */
package com.rentedex.cmp.ui.main.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import channel.other.tool.ChannelUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rentedex.cmp.R;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.utils.LoadLogUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.ResourcesUtile;
import com.rentedex.cmp.common.utils.SharedPreferencesUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.common.utils.network.entity.CMPNetinfo;
import com.rentedex.cmp.libCommonTitle.TitledLinearLayout;
import com.rentedex.cmp.lib_http.utile.GlideUtils;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo;
import com.rentedex.cmp.m3_base.entity.BarInfo;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.manager.ConnectionManager;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.m3_base.receiver.M3AppOnlineStatusObserver;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.m3_base.utils.QRCodeUtil;
import com.rentedex.cmp.m3_base.view.BubbleDragView;
import com.rentedex.cmp.manager.app.ServerAppInfoManager;
import com.rentedex.cmp.manager.updateapp.CMPBackgroundCheckUpdate;
import com.rentedex.cmp.manager.updateapp.CMPBackgroundUtil;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.manager.updateapp.CMPZipCopyUtil;
import com.rentedex.cmp.plugins.barcode.HmsScanActivity;
import com.rentedex.cmp.plugins.uc.CMPChatPlugin;
import com.rentedex.cmp.speech.domain.util.XiaoZhiUtil;
import com.rentedex.cmp.ui.adapter.ConversationAdapter;
import com.rentedex.cmp.ui.adapter.OnBubbleListener;
import com.rentedex.cmp.ui.adapter.swiperefreshendless.HeaderViewRecyclerAdapter;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.PadMainActivity;
import com.rentedex.cmp.ui.main.conversation.dao.ConversationInfoDao;
import com.rentedex.cmp.ui.main.conversation.dao.V5DataSourceProvide;
import com.rentedex.cmp.ui.main.conversation.listenner.OnConversationInfoDataChangeListenner;
import com.rentedex.cmp.ui.main.conversation.manager.ConversationInfoManager;
import com.rentedex.cmp.ui.main.conversation.manager.operat.RongConversationOperat;
import com.rentedex.cmp.ui.main.conversation.model.UIConversationInfo;
import com.rentedex.cmp.ui.main.conversation.utile.SensitiveUtil;
import com.rentedex.cmp.ui.main.dialog.MultiDevicesLoginDialog;
import com.rentedex.cmp.ui.main.ftagment.PopKJDialog;
import com.rentedex.cmp.ui.main.utile.NavBarUtile;
import com.rentedex.cmp.ui.serversite.AccountMsgManager;
import com.rentedex.cmp.ui.serversite.AssMsgListActivity;
import com.rentedex.cmp.utiles.GreetingAndSmartMsgUtil;
import com.rentedex.cmp.utiles.OnlineDevUtil;
import com.rentedex.cmp.utiles.QuickEnterUtil;
import com.rentedex.cmp.utiles.QuickMsgEnterUtil;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;
import com.rentedex.cmp.utiles.toast.ToastUtils;
import com.rentedex.cmp.view.CMPPullRefreshDefaultHandler;
import com.rentedex.cmp.view.CMPPullToRefreshView;
import com.rentedex.push.utiles.PushUtile;
import com.rentedex.rongyun.utile.MarkTextBitmapUtil;
import com.rentedex.uc.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表界面
 */
public class FragmentMsg extends LifecycleFragment implements View.OnClickListener, OnConversationInfoDataChangeListenner, M3AppOnlineStatusObserver.OnM3AppOnlineStatusChangeListener
        , V5DataSourceProvide.OnDevOnlineChangeListener
{

    /**
     * Root view, kept across onCreateView calls. A second onCreateView reuses it and only detaches
     * it from its old parent, so the views found later refer to the same inflated tree.
     */
    View view = null;
    private TextView title;
    private ImageView ivAvatar;
    private ImageView imgSearch;
    private ImageView imgAdd;
    /**
     * Pull-to-refresh container around the list. The bubble listener turns its touch handling off
     * in onDrag and back on in onRestore and onDismiss, so a bubble drag is not also read as a
     * pull.
     */
    private CMPPullToRefreshView cmpRefreshLayout;
    RecyclerView mRecyclerView;
    ConversationAdapter mConversationAdapter;

    /**
     * The one banner row that showHeader reuses for every header type. It stays null when the
     * server version is below V_6_1_SP2, and then showHeader and dealNetworkStatus return at once.
     */
    private LinearLayout msg_ll_offline;
    private TextView msg_tv_offline;
    private ImageView headerIcon;
    /**
     * Wraps mConversationAdapter and holds the header rows in the order they are added: error
     * banner (version-gated), legacy download banner, quick-entry row, and finally the
     * other-company row that dealMsgFromOther appends on resume.
     */
    private HeaderViewRecyclerAdapter footerAdapter;

    private BroadcastReceiver fontSettingReceiver;

    private View msgFromOtherCompany;

    /**
     * Read once when the fragment is constructed. loadAvatar uses its user ID as the key for the
     * avatar image.
     */
    UserInfo userInfo = CMPUserInfoManager.getUserInfo();

    private AccountMsgManager.OnChangeListener onChangeListener;

    /**
     * Argument key whose value is the string "true" or "false", not a boolean. onCreateView
     * compares it with "false" to pick the title layout under PadMainActivity.
     */
    private static String KEY_FROM_ROOT = "key_from_root";

    // 下载View
    private View downloadingRl,downloadToast,downloadToastImg,downloadToastProgress,downloadToastRetry,downloadErrorExit,downloadErrorViews;
    private TextView downloadToastText;
    /**
     * Listener for the CMPCheckUpdate flow that drives downloadingRl and the long-click setup.
     * updateListenerNew below serves the CMPBackgroundCheckUpdate flow and drives the shared
     * banner instead.
     */
    private CMPCheckUpdate.UpdateListener updateListener;
    private CMPBackgroundCheckUpdate.UpdateListener updateListenerNew;

    /**
     * Snapshot of the offline-login state taken in each onCreateView. handleClickThrow clears it
     * the first time it sees a live connection, so the deferred update check runs once per view
     * creation.
     */
    private boolean offLineWhenCreate;
    /**
     * RecyclerView child index (not adapter position) of the row whose bubble is being dragged.
     * The drawing-order callback reads it to draw that row last, above its neighbours.
     */
    private int dragingBubble = 0;//拖动的气泡

    /**
     * 是否有气泡在拖动。
     */
    boolean draging = false;

    /**
     * Stores fromRoot as the text "true" or "false" under KEY_FROM_ROOT. Only the "false" value
     * changes the layout, and only when the host is a PadMainActivity.
     */
    public static FragmentMsg newInstance(boolean fromRoot) {
        FragmentMsg fragmentMsg = new FragmentMsg();
        Bundle args = new Bundle();
        args.putString(KEY_FROM_ROOT, fromRoot ? "true" : "false");
        fragmentMsg.setArguments(args);
        return fragmentMsg;
    }

    TextView tvBackMsg;

    TextView tvRight;
    LinearLayout llRight;
    View updateGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LoadLogUtils.timeLog("聊天页面开始加载", true);
        QuickMsgEnterUtil.oldResult = null;
        // Taken before anything else, so handleClickThrow can later tell that this view started
        // offline and run the update check once the connection returns.
        offLineWhenCreate = CMPUserInfoManager.isOffLineLogin();

        // A View can have only one parent, and adding a cached view that still has one throws
        // IllegalStateException. The cached root is therefore detached before the fragment manager
        // attaches it to the new container.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_conversation, container, false);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        // Added on every onCreateView and removed in onDestroyView, so each view lifetime has
        // exactly one registration as long as the two calls stay paired.
        M3AppOnlineStatusObserver.addOnM3AppOnlineStatusChangeListener(this);
        cmpRefreshLayout = view.findViewById(R.id.with_long_press_list_view_frame);
        mRecyclerView = view.findViewById(R.id.recycler_view);

        ImageView backImg = view.findViewById(R.id.action_back_img);
        backImg.setColorFilter(getResources().getColor(TitledLinearLayout.getTitleDefColorRes()));

        title = view.findViewById(R.id.toolbar_title);


        // On V_8_0 servers the toolbar inside MainActivity is made 60 dp tall. Other hosts keep
        // the height from the layout.
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0) && getActivity() instanceof MainActivity) {
            view.findViewById(R.id.id_toolbar).getLayoutParams().height = DisplayUtil.dip2px(60);
        }

        title.setText(R.string.app_string_msgTitle);

        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_0_SP3)) {
            // The left-aligned bold title needs a MainActivity host and is skipped for a
            // PadMainActivity created with fromRoot false. Every other host, including one that is
            // not a MainActivity, gets the centred title with a visible back button.
            if (getActivity() instanceof MainActivity && !(getActivity() instanceof PadMainActivity && getArguments() != null && "false".equals(getArguments().getString(KEY_FROM_ROOT)))) {
                //如果是main
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                // removeRule exists only from API 17. On older devices CENTER_IN_PARENT stays on
                // the params, next to the start and vertical-centre rules added above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                }
                layoutParams.setMarginStart(DisplayUtil.dip2px(TitledLinearLayout.getLeftTitleTvLeftPadding()));
                title.setLayoutParams(layoutParams);
                title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TitledLinearLayout.getLeftTitleTvDefSize());
            } else {
                //如果不是main
                title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                ((TextView) view.findViewById(R.id.action_back_text)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                View backLayout = view.findViewById(R.id.toolbar_back);
                backLayout.setVisibility(View.VISIBLE);

                TextView backText = view.findViewById(R.id.action_back_text);
                backText.setText(R.string.back_text);
                // From V_8_0 the back text is hidden and the arrow icon is forced to 20x20 dp, so
                // only the icon remains as the back control.
                if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0)) {
                    backText.setVisibility(View.GONE);
                    ViewGroup.LayoutParams layoutParams = backImg.getLayoutParams();
                    layoutParams.width = DisplayUtil.dip2px(20);
                    layoutParams.height = DisplayUtil.dip2px(20);
                    backImg.setLayoutParams(layoutParams);
                }

                // Throttled so a quick double tap does not run handlePhysicalBack twice. The same
                // path handles the hardware back key.
                AndroidUtil.throttleFirstClick(backLayout, v -> handlePhysicalBack());
            }
        }

        TextView action_back_text = view.findViewById(R.id.action_back_text);
        action_back_text.setTextColor(getResources().getColor(TitledLinearLayout.getTitleDefColorRes()));

        ivAvatar = view.findViewById(R.id.msg_iv_avatar);
        imgSearch = view.findViewById(R.id.msg_img_search);
        imgAdd = view.findViewById(R.id.msg_img_add);

        imgSearch.setColorFilter(getResources().getColor(TitledLinearLayout.getTitleDefColorRes()));
        imgAdd.setColorFilter(getResources().getColor(TitledLinearLayout.getTitleDefColorRes()));

        // On PadMainActivity both toolbar actions are hidden. The channel check below can also
        // hide search alone.
        if (getActivity() instanceof PadMainActivity) {
            imgSearch.setVisibility(View.GONE);
            imgAdd.setVisibility(View.GONE);
        }

        if (ChannelUtil.getBaseInterface().isScChannel()) {
            imgSearch.setVisibility(View.GONE);
        }
        // The fragment itself is the click handler. onClick tells these two apart from
        // conversation rows by view ID.
        AndroidUtil.throttleFirstClick(imgSearch, this);

        AndroidUtil.throttleFirstClick(imgAdd, this);

        loadAvatar();

        // A pull both refreshes the conversations and starts one poll of associated-account
        // messages. The poll result arrives later through the onChangeListener registered in
        // dealMsgFromOther.
        cmpRefreshLayout.setCMPPullToRefreshHandler(new CMPPullRefreshDefaultHandler() {
            @Override
            public void onRefresh(CMPPullToRefreshView frame) {
                FragmentMsg.this.onRefresh();
                AccountMsgManager.startPollAssociatedMsg();//更新一次关联消息
            }
        });


        mConversationAdapter = new ConversationAdapter(getActivity(), new ArrayList<>());
        // Built with the application context and kept in a final local, so the font-setting
        // receiver can attach this same manager again after clearing it.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppContext.getInstance());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(100);
        itemAnimator.setRemoveDuration(100);
        mRecyclerView.setItemAnimator(itemAnimator);

        //让移动的气泡的下面的item显示在最上面
        mRecyclerView.setChildDrawingOrderCallback((childCount, drawingIndex) -> {
            // Swaps the dragged child with the last one in drawing order. Example: childCount 5
            // and dragingBubble 2 give drawingIndex 2 → 4 and 4 → 2, while 0, 1 and 3 are
            // unchanged, so child 2 is drawn on top. An index outside 0..childCount-1, such as -1
            // from indexOfChild, falls back to 0.
            int selecting = dragingBubble<0 || dragingBubble>childCount-1 ? 0:dragingBubble;
            if (drawingIndex == selecting) {
                return childCount - 1;
            } else if (drawingIndex == childCount - 1) {
                return selecting;
            }
            return drawingIndex;
        });

        mConversationAdapter.setOnItemClickListener(this);

        mConversationAdapter.setOnbubbleListener(new OnBubbleListener() {
            @Override
            public void onDrag(int position, View draggingView) {
                draging = true;
                cmpRefreshLayout.setTouchEnable(false);
                //将正在被拖动的气泡记录下来，供mRecyclerView的绘制顺序回调使用
                int index = mRecyclerView.indexOfChild(draggingView);
                // Redraws only when the dragged child changes, so repeated onDrag calls for the
                // same row do not redraw the list each time.
                if(index!=dragingBubble) {
                    dragingBubble = index;
                    mRecyclerView.invalidate();
                }
            }

            @Override
            public void onRestore(int position) {
                draging = false;
                cmpRefreshLayout.setTouchEnable(true);
            }

            @Override
            public void onMove(int position) {

            }

            @Override
            public void onDismiss(int position, UIConversationInfo data) {
                draging = false;
                cmpRefreshLayout.setTouchEnable(true);
                // Clears the conversation's unread state through the operation handler chosen by
                // its type. The list itself is not touched here and updates when the manager
                // reports a data change.
                ConversationInfoManager.getConversationOperat(data.getType()).clearConversationUnRead(data, true, null);
            }
        });

        footerAdapter = new HeaderViewRecyclerAdapter(getActivity(), mRecyclerView, mConversationAdapter);

        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_6_1_SP2)) {
            // Inflated only for V_6_1_SP2 and later. It starts collapsed to 1 px and GONE, and
            // dealNetworkStatus then sets it from the current network state before it is added as
            // the first header.
            View errorHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.item_conversation_net_error_header, mRecyclerView, false);
            msg_tv_offline = errorHeaderView.findViewById(R.id.msg_tv_offline);
            msg_ll_offline = errorHeaderView.findViewById(R.id.msg_ll_offline);
            headerIcon = errorHeaderView.findViewById(R.id.header_icon);
            ViewGroup.LayoutParams layoutParams = msg_ll_offline.getLayoutParams();
            // Hidden header rows are both shrunk to 1 px and set GONE. showHeader restores an
            // explicit height whenever it shows a banner.
            layoutParams.height = 1;
            msg_ll_offline.setLayoutParams(layoutParams);
            msg_ll_offline.setVisibility(View.GONE);
            dealNetworkStatus(ConnectionManager.getCmpNetinfo());
            footerAdapter.addHeaderView(errorHeaderView);
        }

        // Runs when the font-size broadcast arrives. Clearing the adapter and layout manager makes
        // the RecyclerView drop its current and recycled rows, so setting them back re-creates and
        // re-binds every row, headers included, with the new text settings.
        fontSettingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                mRecyclerView.setAdapter(null);
                mRecyclerView.setLayoutManager(null);
                mRecyclerView.setAdapter(footerAdapter);
                mRecyclerView.setLayoutManager(linearLayoutManager);
                footerAdapter.notifyDataSetChanged();
            }
        };
        // Registered on the activity's LocalBroadcastManager and unregistered in onDestroyView.
        // Only broadcasts sent locally inside the app with this action reach it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(fontSettingReceiver, new IntentFilter("com.rentedex.cmp.fontSetBroadcast"));


        //静默更新
        downloadingRl = LayoutInflater.from(getActivity()).inflate(R.layout.layout_download_app_hint, mRecyclerView, false);
        downloadToast = downloadingRl.findViewById(R.id.download_toast);
        downloadToastImg = downloadingRl.findViewById(R.id.download_toast_img);
        downloadToastProgress = downloadingRl.findViewById(R.id.download_toast_progress);
        downloadToastText = downloadingRl.findViewById(R.id.download_toast_text);
        downloadToastRetry = downloadingRl.findViewById(R.id.download_toast_retry);
        downloadErrorExit = downloadingRl.findViewById(R.id.download_error_exit);
        downloadErrorViews = downloadingRl.findViewById(R.id.ll_download_error);

        ViewGroup.LayoutParams layoutParams = downloadingRl.getLayoutParams();
        layoutParams.height = DisplayUtil.dip2px(1);
        downloadingRl.setLayoutParams(layoutParams);
        downloadingRl.setVisibility(View.GONE);
        footerAdapter.addHeaderView(downloadingRl);

        // Adds the quick-entry row after the two banners. It is filled only on V_8_2 servers, when
        // quick data arrives.
        initQuickHeader();

        // Set only after all headers exist, so the first layout already contains them.
        mRecyclerView.setAdapter(footerAdapter);
        ConversationInfoManager.getInstance().addOnConversationInfoDataChangeListenner(this);

        // Initial load. The empty view replaces the list only when there are no conversations, no
        // associated account, no running CMPCheckUpdate and no pending MAppManager update. In
        // every other case the list stays visible even when empty, so the update and
        // associated-account headers can still show.
        ConversationInfoManager.getInstance().getFirstConfigurationList(getActivity(), new CMPResultCallback<List<UIConversationInfo>>() {
            @Override
            public void onSuccess(List<UIConversationInfo> list) {
                // 第一次加载数据，有可能在改版更新中

                if ((list == null || list.size() == 0) && !AssociatedAccountManager.hasAssociatedAccount() && !CMPCheckUpdate.isUpdating() && !MAppManager.hasUpdate()) {
                    view.findViewById(R.id.view_empty).setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.INVISIBLE);
                } else {
                    view.findViewById(R.id.view_empty).setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mConversationAdapter.setUIConversationInfos(list);
                    mConversationAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(CMPErrorCode error) {

            }
        });
        RongConversationOperat.refreshDepartmentType();

        // 注册更新监听
        registerDownloadListener();


        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1_SP1)) {
            //监听多端登录改变状态
            V5DataSourceProvide.addDevOnlineListener(this);
        }

        // 底部导航中有 appId 为 -20000 的按钮时，主界面隐藏加号
        if (NavBarUtile.staticTabSetting != null) {
            // Each bar button is checked for appId "-20000", as the comment above says. The add
            // icon is hidden only if one is found and the host is MainActivity.
            boolean hasAppsTab = false;
            for (BarInfo barInfo : NavBarUtile.staticTabSetting.getBarButtons()) {
                if ("-20000".equals(barInfo.getAppId())) {
                    hasAppsTab = true;
                    break;
                }
            }
            if (hasAppsTab && getActivity() instanceof MainActivity) {
                imgAdd.setVisibility(View.GONE);
            }
        }

        // 处理新消息背景水印
        SensitiveUtil.getSensitiveWord();
        // A null drawable leaves the list background from the layout unchanged.
        Drawable drawable = MarkTextBitmapUtil.getMarkTextBitmapDrawable(getContext());
        if (drawable != null) {
            mRecyclerView.setBackground(drawable);
        }
        return view;
    }

    @Override
    public boolean handlePhysicalBack() {
        if (super.handlePhysicalBack()) {
            return true;
        }

        // 如果是平板 回到会话list
        if (getActivity() instanceof PadMainActivity) {
            if (getOnRootRemoveNotifier() != null) {
                getOnRootRemoveNotifier().onRemove(0, 0, null);
                return true;
            }
        } else if (getActivity() != null && !(getActivity() instanceof MainActivity)) {
            getActivity().finish();
            return true;
        }
        return false;
    }

    //注册更新监听
    public void registerDownloadListener() {
        // The background update's banner: progress, "-1" failure with retry, "100" restart offer.
        if (updateListenerNew == null) {
            // Created once and kept in a field, so hasUpdateListener can find the same instance
            // later and onDestroyView removes the exact object that was added.
            updateListenerNew = new CMPBackgroundCheckUpdate.UpdateListener() {
                @Override
                public void onChange(int i, int total, String result) {
                    // Update callbacks can arrive off the main thread. AndroidUtil.runOnUiThread
                    // is given the fragment so the banner is touched only from the UI thread.
                    AndroidUtil.runOnUiThread(FragmentMsg.this, () -> showHeader(HEADER_TYPE_DOWNLOADING, result, true));
                }

                @Override
                public void onError(String error) {
                    AndroidUtil.runOnUiThread(FragmentMsg.this, () -> showHeader(HEADER_TYPE_DOWNLOADING, "-1", true));
                }

                @Override
                public void onFinish() {
                    if (CMPBackgroundCheckUpdate.hasUpdateZip()) {
                        AndroidUtil.runOnUiThread(FragmentMsg.this, () -> showHeader(HEADER_TYPE_DOWNLOADING, "100", true));
                    }
                }
            };
        }
        if (!CMPBackgroundCheckUpdate.hasUpdateListener(updateListenerNew)) {
            CMPBackgroundCheckUpdate.addCMPUpdateListener(updateListenerNew, false);
        }
        // Returns early if the current legacy listener is still registered. Otherwise, also on
        // first call, a new listener instance replaces the field and is added below.
        if (updateListener != null) {
            if (CMPCheckUpdate.hasUpdateListener(updateListener)) {
                return;
            }
        }

        updateListener = new CMPCheckUpdate.UpdateListener() {
            // Last percentage text from onChange, without the % sign. showUpdating reads it, and
            // null is shown as "0%".
            private String progress;

            @Override
            public void onChange(int total, int count, String per) {
                this.progress = per;
                AndroidUtil.runOnUiThread(FragmentMsg.this, () -> showUpdating());
            }

            @Override
            public void onFinish() {
                AndroidUtil.runOnUiThread(FragmentMsg.this, () -> onDone());
            }

            @Override
            public void onError(String error) {
                AndroidUtil.runOnUiThread(FragmentMsg.this, () -> {
                    // Expands the banner to 29 dp only if it is still collapsed, so repeated
                    // errors do not reset its layout again.
                    if (downloadingRl.getVisibility() == View.GONE) {
                        ViewGroup.LayoutParams layoutParams = downloadingRl.getLayoutParams();
                        layoutParams.height = DisplayUtil.dip2px(29);
                        downloadingRl.setLayoutParams(layoutParams);
                        downloadingRl.setVisibility(View.VISIBLE);
                        downloadingRl.postInvalidate();
                    }

                    // Falls back to "" if reading preferences throws. The text then shows only the
                    // generic update-error string, without a package name in front.
                    String failZipName = "";
                    try {
                        failZipName = new SharedPreferencesUtils(getActivity(), "downloadInfo").getStringValue("failZipName", "");
                    } catch (Exception e) {
                    }

                    downloadToast.setBackgroundColor(getResources().getColor(R.color.errormask_bgc));
                    downloadToastImg.setVisibility(View.VISIBLE);
                    downloadToastProgress.setVisibility(View.GONE);
                    downloadToastText.setText(failZipName+getResources().getString(R.string.app_update_error_hint));
                    downloadToastText.setTextColor(getResources().getColor(R.color.hl_bgc3));
                    downloadErrorViews.setVisibility(View.VISIBLE);
                    // Retry switches the banner back to progress mode first, then asks
                    // CMPCheckUpdate to retry.
                    AndroidUtil.throttleFirstClick(downloadToastRetry,v -> {
                        showUpdating();
                        CMPCheckUpdate.retry();
                    });
                    // Exit logs out, opens the login screen and finishes the current activity, in
                    // that order, since getActivity() is used by all three calls.
                    AndroidUtil.throttleFirstClick(downloadErrorExit, v -> {
                        CMPChatPlugin.doLogoutThings(getActivity(), true);
                        CMPIntentUtil.toLoginActivity(getActivity(), true, false);
                        getActivity().finish();
                    });
                });
                // Runs on the callback's own thread, outside the UI runnable above, and only while
                // the fragment is still attached to a context.
                if (getContext() != null) {
                    XiaoZhiUtil.hideRobot(getContext());
                    XiaoZhiUtil.stopWeakUp(getContext());
                }
            }

            // Also calls dealDownloadHeader, which can refresh the multi-device banner when
            // connected. It then shows downloadingRl in progress style. Example: progress "45" is
            // shown as download_hint formatted with "45%".
            private void showUpdating() {
                if (getContext() == null) {
                    return;
                }
                dealDownloadHeader(this.progress);
                if (downloadingRl.getVisibility() == View.GONE) {
                    ViewGroup.LayoutParams layoutParams = downloadingRl.getLayoutParams();
                    layoutParams.height = DisplayUtil.dip2px(29);
                    downloadingRl.setLayoutParams(layoutParams);
                    downloadingRl.setVisibility(View.VISIBLE);
                    downloadingRl.postInvalidate();
                }

                downloadToast.setBackgroundColor(getResources().getColor(R.color.theme_bgc));
                downloadToastImg.setVisibility(View.GONE);
                // Sets visibility only when it changed, so a running progress animation is not
                // restarted on every tick.
                if (downloadToastProgress.getVisibility() != View.VISIBLE) {
                    downloadToastProgress.setVisibility(View.VISIBLE);
                }
                downloadToastText.setText(getString(R.string.download_hint, progress == null ? "0%" : progress + "%"));
                downloadToastText.setTextColor(getResources().getColor(R.color.reverse_fc));
                downloadErrorViews.setVisibility(View.GONE);
            }

            // Collapses the legacy banner on the UI thread and then sets up the list through
            // doOnDownloadFinish. onFinish already calls onDone from a UI-thread runnable, so both
            // steps run on the UI thread.
            private void onDone() {
                AndroidUtil.runOnUiThread(FragmentMsg.this, () -> {
                    ViewGroup.LayoutParams layoutParams = downloadingRl.getLayoutParams();
                    layoutParams.height = 1;
                    downloadingRl.setLayoutParams(layoutParams);
                    downloadingRl.setVisibility(View.GONE);
                    downloadingRl.postInvalidate();

                });

                doOnDownloadFinish();
            }
        };

        // The second argument is passed as true here, while the background manager above is given
        // false. The shown code does not say what the flag does.
        CMPCheckUpdate.addCMPUpdateListener(updateListener, true);
    }

    //在版本更新结束后调用，初始化消息列表
    private void doOnDownloadFinish() {
        // The long-click handler is installed only after a legacy update finishes. Until then,
        // this class sets no long-click handler on rows. Delete removes the row and, on a tablet,
        // also clears the detail pane if that row was selected. Clear and refresh update the row
        // or the whole list.
        mConversationAdapter.setOnItemLongClickListener((view) -> {
            UIConversationInfo uiConversationInfo = (UIConversationInfo) view.getTag();
            ConversationInfoManager.getInstance().onLongClick(getActivity(), uiConversationInfo, (callBackType) -> {
                switch (callBackType) {
                    case TYPE_DELETE:
                        mConversationAdapter.removeItem(uiConversationInfo);
                        if (getActivity() instanceof PadMainActivity && uiConversationInfo.isSelected()) {
                            ((PadMainActivity) getActivity()).clearCurDetail(this);
                        }
                        break;
                    case TYPE_CLEAR:
                        mConversationAdapter.clearItem(uiConversationInfo);
                        break;
                    case TYPE_REFRESH:
                        mConversationAdapter.notifyDataSetChanged();
                        break;
                }
            });
            return true;
        });

        // After an update finishes, the conversation data is loaded again.
        onRefresh();
    }

    private void dealNetworkStatus(CMPNetinfo cmpNetinfo) {
        // Returns when the header was never built, below V_6_1_SP2, or when the fragment is not
        // attached to an activity.
        if (msg_ll_offline == null || msg_tv_offline == null || getActivity() == null) {
            return;
        }
        // The checks go in order: no network shows the network-error text, a connected server
        // hides the banner, and any other server status shows the service-error text with
        // "[-1001]" appended. Each result overwrites whatever the single banner showed before.
        if ("none".equals(cmpNetinfo.getNetworkType())) {
            showHeader(0, ResourcesUtile.getStringByResourcesId(R.string.common_net_error), true);
        } else if ("connect".equals(cmpNetinfo.getServerStatus())) {
            showHeader(0, "", false);

            // After hiding the error, V_7_1_SP1 servers re-check other-device logins, because the
            // same banner may need to show that hint instead.
            if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1_SP1)) {
                dealDownloadHeader("");
            }
        } else {
            showHeader(0, ResourcesUtile.getStringByResourcesId(R.string.common_service_error) + " [-1001]", true);
        }
    }

    // 连接正常时处理多端登录提示
    private void dealDownloadHeader(String downLoadStatus) {
        // Delegates only when the server is connected and a network exists. Otherwise it does
        // nothing, so a network-error banner is never replaced by the device hint.
        if (ConnectionManager.getCmpNetinfo().getServerStatus().equals("connect") && !ConnectionManager.getCmpNetinfo().getNetworkType().equals("none")) {
            dealOnlineDevHeader();
        }
    }

    // 处理多端登录
    private void dealOnlineDevHeader() {
        // Shows the device banner if any of the three OnlineDevUtil checks reports another client
        // signed in for this server. The mute setting, stored as "1" under "multi_device_mute", is
        // pushed to PushUtile and appends the notification-closed text. With no other device, mute
        // is turned off and the banner hidden.
        String serverID = ServerInfoManager.getServerInfo().getServerID();
        if (OnlineDevUtil.isPcOnline(serverID) || OnlineDevUtil.isUcOnline(serverID) || OnlineDevUtil.isWeChatOnline(serverID)) {
            if (!"connect".equals(ConnectionManager.getCmpNetinfo().getServerStatus())) {
                return;
            }
            String loginHint = OnlineDevUtil.getLoginHint(serverID, getContext());
            boolean mute = "1".equals(LocalDataUtile.getDataForKey("multi_device_mute", true, true));
            PushUtile.setMute(mute);
            loginHint = mute ? loginHint + getString(R.string.phone_notification_close) : loginHint;
            showHeader(1,loginHint, true);
        } else {
            PushUtile.setMute(false);
            showHeader(1, "", false);
        }
    }

    /**
     * Type codes for showHeader. dealNetworkStatus and dealOnlineDevHeader pass 0 and 1 as literal
     * values, so changing these numbers changes their behaviour.
     */
    private static final int HEADER_TYPE_NET_ERROR = 0;
    private static final int HEADER_TYPE_ONLINE_DEV = 1;
    private static final int HEADER_TYPE_DOWNLOADING = 2;
    private static final int HEADER_TYPE_DOWNLOADING_OLD = 3;

    /**
     * All types share one banner row, so each case sets again the height, colours, gravity, icon,
     * right-side area and click listener left over by the previous type. With show false, the type
     * is ignored and the row is shrunk to 1 px and GONE.
     */
    final void showHeader(int type, String value, boolean show) {
        Log.e("111111",type +" --  "+value + " --  "+show);
        if (msg_ll_offline == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = msg_ll_offline.getLayoutParams();
        if (show) {
            switch (type) {
                case HEADER_TYPE_NET_ERROR:
                    // The right-side action area is used only by the download cases, so other
                    // types hide it.
                    msg_ll_offline.findViewById(R.id.header_download_ll_right).setVisibility(View.GONE);
                    msg_tv_offline.setText(value);
                    msg_tv_offline.setTextSize(13);
                    msg_tv_offline.setTextColor(getResources().getColor(R.color.cont_fc));
                    layoutParams.height = DisplayUtil.dip2px(40);
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    msg_ll_offline.setBackgroundColor(getResources().getColor(R.color.errormask_bgc));
                    msg_ll_offline.setLayoutParams(layoutParams);
                    headerIcon.setBackgroundResource(R.drawable.ic_offline);
                    headerIcon.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams headerIconParams = (LinearLayout.LayoutParams) headerIcon.getLayoutParams();
                    headerIconParams.width = DisplayUtil.dip2px(25);
                    headerIconParams.height = DisplayUtil.dip2px(25);
                    headerIconParams.leftMargin = DisplayUtil.dip2px(8);
                    headerIconParams.rightMargin = 0;
                    msg_ll_offline.setVisibility(View.VISIBLE);
                    msg_ll_offline.setGravity(Gravity.CENTER);
                    // Clears the dialog listener that the online-device case may have set, so
                    // tapping the error banner does nothing.
                    msg_ll_offline.setOnClickListener(null);
                    break;
                case HEADER_TYPE_ONLINE_DEV:
                    msg_ll_offline.findViewById(R.id.header_download_ll_right).setVisibility(View.GONE);
                    msg_tv_offline.setText(value);
                    msg_tv_offline.setTextSize(14);
                    msg_tv_offline.setTextColor(getResources().getColor(R.color.cont_fc));
                    layoutParams.height = DisplayUtil.dip2px(40);
                    msg_ll_offline.setBackgroundColor(getResources().getColor(R.color.input_bg));
                    msg_ll_offline.setGravity(Gravity.CENTER);
                    msg_ll_offline.setLayoutParams(layoutParams);
                    headerIcon.setBackgroundResource(R.drawable.ic_online_dev);
                    headerIcon.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams headerIconParams2 = (LinearLayout.LayoutParams) headerIcon.getLayoutParams();
                    headerIconParams2.width = DisplayUtil.dip2px(14);
                    headerIconParams2.height = DisplayUtil.dip2px(14);
                    headerIconParams2.leftMargin = 0;
                    headerIconParams2.rightMargin = DisplayUtil.dip2px(6);
                    msg_ll_offline.setVisibility(View.VISIBLE);
                    // Tapping opens the multi-device dialog. When it closes, dealDownloadHeader
                    // rebuilds the banner from the current device and mute state.
                    msg_ll_offline.setOnClickListener(v -> {
                        MultiDevicesLoginDialog dialog = new MultiDevicesLoginDialog(getActivity());
                        dialog.show();
                        dialog.setOnDismissListener((dialog1 -> {
                            dealDownloadHeader("");
                        }));
                    });
                    break;
                case HEADER_TYPE_DOWNLOADING:
                    headerIcon.setVisibility(View.GONE);
                    msg_tv_offline.setTextSize(14);
                    msg_tv_offline.setTextColor(getResources().getColor(R.color.cont_fc));
                    layoutParams.height = DisplayUtil.dip2px(50);
                    msg_ll_offline.setBackgroundColor(Color.parseColor("#33297FFB"));
                    msg_ll_offline.setLayoutParams(layoutParams);
                    msg_ll_offline.setOnClickListener(null);
                    // Values used here: "-1" shows the failure state with retry and help, "100"
                    // offers a restart, and anything else is treated as a percentage. Example:
                    // "37" gives header_update_show formatted with "37%".
                    if ("-1".equals(value)) {
                        // 更新失败，可重新更新
                        msg_ll_offline.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        msg_ll_offline.findViewById(R.id.header_download_ll_right).setVisibility(View.VISIBLE);
                        msg_ll_offline.findViewById(R.id.header_download_iv_why).setVisibility(View.VISIBLE);
                        TextView updateHand = msg_ll_offline.findViewById(R.id.tv_header_msg_download_handle);
                        updateHand.setText(getString(R.string.header_re_update));
                        updateHand.setTextSize(14);
                        msg_tv_offline.setText(getString(R.string.header_update_error));
                        msg_tv_offline.setPadding(0, 0, 0, 0);
                        msg_ll_offline.findViewById(R.id.tv_header_msg_download_handle).setOnClickListener(v -> {
                            // Retry registers its own listener. A progress value of "-50" starts
                            // startUpdateZip and is shown as "1". A non-zero result from that zip
                            // step puts the banner back into the failure state.
                            CMPBackgroundCheckUpdate.retry(new CMPBackgroundCheckUpdate.UpdateListener() {
                                @Override
                                public void onChange(int counts, int pos, String per) {
                                    if ("-50".equals(per)) {
                                        CMPBackgroundUtil.startUpdateZip(new CMPBackgroundUtil.UpdateResultListener() {
                                            @Override
                                            public void onResult(int what, String per) {
                                                if(what != 0){
                                                    AndroidUtil.runOnUiThread(FragmentMsg.this, () -> showHeader(HEADER_TYPE_DOWNLOADING, "-1", true));
                                                }
                                            }
                                        });
                                        per = "1";
                                    }
                                    // per is reassigned above, so the lambda needs an effectively
                                    // final copy to capture.
                                    final String shownPer = per;
                                    AndroidUtil.runOnUiThread(FragmentMsg.this, () -> showHeader(HEADER_TYPE_DOWNLOADING, shownPer, true));
                                }

                                @Override
                                public void onFinish() {
                                    if (CMPBackgroundCheckUpdate.hasUpdateZip()) {
                                        AndroidUtil.runOnUiThread(FragmentMsg.this, () -> showHeader(HEADER_TYPE_DOWNLOADING, "100", true));
                                    }
                                }

                                @Override
                                public void onError(String msg) {
                                }
                            });
                        });
                        msg_ll_offline.findViewById(R.id.header_download_iv_why).setOnClickListener(v -> CMPBackgroundUtil.showDialog4downloadError(getActivity()));

                    } else if ("100".equals(value)) {
                        msg_ll_offline.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        msg_ll_offline.findViewById(R.id.header_download_ll_right).setVisibility(View.VISIBLE);
                        msg_ll_offline.findViewById(R.id.header_download_iv_why).setVisibility(View.GONE);
                        TextView updateRestart = msg_ll_offline.findViewById(R.id.tv_header_msg_download_handle);
                        updateRestart.setText(getString(R.string.header_update_restart));
                        updateRestart.setTextSize(14);
                        msg_tv_offline.setText(getString(R.string.header_update_success_show));
                        msg_tv_offline.setPadding(0, 0, 0, 0);
                        msg_ll_offline.findViewById(R.id.tv_header_msg_download_handle).setOnClickListener(v -> {
                            // Restart opens the update-zip dialog. If it reports false, the banner
                            // goes back to the failure state so the user can retry.
                            CMPZipCopyUtil.INSTANCE.showUpdateZipDialog(getActivity(), success -> {
                                if (!success) {
                                    AndroidUtil.runOnUiThread(FragmentMsg.this, () -> showHeader(HEADER_TYPE_DOWNLOADING, "-1", true));
                                }
                            });
                        });
                    } else {
                        msg_ll_offline.setGravity(Gravity.CENTER);
                        msg_ll_offline.findViewById(R.id.header_download_ll_right).setVisibility(View.GONE);
                        msg_tv_offline.setText(getString(R.string.header_update_show, value + "%"));
                    }
                    msg_ll_offline.setVisibility(View.VISIBLE);
                    break;
                case HEADER_TYPE_DOWNLOADING_OLD:
                    headerIcon.setVisibility(View.GONE);
                    msg_tv_offline.setTextSize(14);
                    msg_tv_offline.setTextColor(getResources().getColor(R.color.cont_fc));
                    layoutParams.height = DisplayUtil.dip2px(50);
                    msg_ll_offline.setBackgroundColor(Color.parseColor("#33297FFB"));
                    msg_ll_offline.setLayoutParams(layoutParams);
                    msg_ll_offline.setOnClickListener(null);
                    // Empty text and "-1" both mean failure. "100" changes neither the text nor
                    // the gravity, so the previous text stays, though the row is still made
                    // visible below. Other values are shown as a percentage through
                    // header_update_show_one.
                    if (!TextUtils.isEmpty(value) && !"-1".equals(value)) {
                        if (!"100".equals(value)) {
                            msg_ll_offline.setGravity(Gravity.CENTER);
                            msg_ll_offline.findViewById(R.id.header_download_ll_right).setVisibility(View.GONE);
                            msg_tv_offline.setText(getString(R.string.header_update_show_one, value + "%"));
                        }
                    } else {
                        // 更新失败，可重新更新
                        msg_ll_offline.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        msg_ll_offline.findViewById(R.id.header_download_ll_right).setVisibility(View.VISIBLE);
                        msg_ll_offline.findViewById(R.id.header_download_iv_why).setVisibility(View.VISIBLE);
                        TextView updateHand = msg_ll_offline.findViewById(R.id.tv_header_msg_download_handle);
                        updateHand.setText(getString(R.string.header_re_update));
                        updateHand.setTextSize(14);
                        msg_tv_offline.setText(getString(R.string.header_update_error));
                        msg_tv_offline.setPadding(0, 0, 0, 0);
                        msg_ll_offline.findViewById(R.id.tv_header_msg_download_handle).setOnClickListener(v -> {
                            // Retries the legacy update and then re-checks the banner. With a
                            // server connection, dealDownloadHeader refreshes the device hint.
                            CMPCheckUpdate.retry();
                            dealDownloadHeader("0");
                        });
                        msg_ll_offline.findViewById(R.id.header_download_iv_why).setOnClickListener(v -> CMPBackgroundUtil.showDialog4downloadError(getActivity()));
                    }
                    msg_ll_offline.setVisibility(View.VISIBLE);
                    break;
            }
        } else {//隐藏
            layoutParams.height = 1;
            msg_ll_offline.setLayoutParams(layoutParams);
            msg_ll_offline.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {
        loadAvatar();
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        M3AppOnlineStatusObserver.removeOnM3AppOnlineStatusChangeListener(this);
        CMPCheckUpdate.removeCMPUpdateListener(updateListener);
        CMPBackgroundCheckUpdate.removeCMPUpdateListener(updateListenerNew);
        QuickMsgEnterUtil.removeCall(quickCall);
        if (fontSettingReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(fontSettingReceiver);
        }
        if (onChangeListener != null) {//取消单位消息的监听
            AccountMsgManager.unRegisterChangeListener(onChangeListener);
        }

        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1_SP1)) {
            //取消监听多端登录状态
            V5DataSourceProvide.removeDevOnlineListener(this);
        }
    }

    public void onRefresh() {
        // The callback has several roles: success and error both end the pull animation, onDo
        // opens the pop-up message page for a non-null result, and onImportant queues the result
        // with GreetingAndSmartMsgUtil and shows its page.
        ConversationInfoManager.getInstance().refreshDataFromV5(new CMPResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (cmpRefreshLayout != null) {
                    cmpRefreshLayout.refreshComplete();
                    LogUtils.i("刷新结束");
                }
            }

            @Override
            public void onDo(Object result) {
                if (result != null) {
                    CMPIntentUtil.toMessagePopActivity(getActivity(), result);
                }
            }

            @Override
            public void onImportant(Object result) {
                GreetingAndSmartMsgUtil.getInstance().addMsg(result);
                GreetingAndSmartMsgUtil.getInstance().showMsgPage(getActivity());
            }

            @Override
            public void onError(CMPErrorCode error) {
                if (cmpRefreshLayout != null) {
                    cmpRefreshLayout.refreshComplete();
                }
            }
        });
        // Asks for quick-entry data. The result reaches refreshQuickHeader only through quickCall,
        // which is registered on V_8_2 servers.
        QuickMsgEnterUtil.getQuickInfo();
    }

    private void loadAvatar() {
        // Returns early when called before onCreateView has found the avatar view.
        if (ivAvatar == null) {
            return;
        }
        // From V_6_1_SP2 on, the avatar is always hidden and not clickable. On older servers it
        // shows only when the "show_hander" local value is "true", loading the image by the user
        // ID and opening the profile page on tap.
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_6_1_SP2)) {
            ivAvatar.setVisibility(View.GONE);
            ivAvatar.setOnClickListener(null);
        } else {
            if ("true".equals(LocalDataUtile.getDataForKey("show_hander", true))) {
                String hasAvatar = userInfo.getUserID();
                GlideUtils.loadHandler(getActivity(), hasAvatar, ivAvatar, true);
                ivAvatar.setOnClickListener(this);
            } else {
                ivAvatar.setVisibility(View.GONE);
                ivAvatar.setOnClickListener(null);
            }
        }
    }

    private boolean isOnResume = false;

    @Override
    public void onResume() {
        super.onResume();
        LoadLogUtils.timeLog("聊天页面开始显示", true);
        onRefresh();
        dealMsgFromOther(AssociatedAccountManager.hasAssociatedAccount());
        showAppIcons();
        LoadLogUtils.timeLog("聊天页面显示完成", true);
        isOnResume = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            showAppIcons();
        }
    }

    /**
     * Three steps: inflate the row lazily when first needed, remove it from the headers when show
     * is false, and add and style it once when show is true. After that, the message listener is
     * built once and registered on every call.
     */
    private void dealMsgFromOther(boolean show) {
        if (show && msgFromOtherCompany == null) {
            msgFromOtherCompany = LayoutInflater.from(getContext()).inflate(R.layout.item_conversation, mRecyclerView, false);
        }
        // Removes the row straight from the adapter's header list, then notifies and schedules a
        // merged list reload.
        if ((msgFromOtherCompany != null) && (footerAdapter.getmHeaderViews().contains(msgFromOtherCompany)) && !show) {
            footerAdapter.getmHeaderViews().remove(msgFromOtherCompany);
            footerAdapter.notifyDataSetChanged();
            onConversationInfoDataChange();
        }
        if (show && (msgFromOtherCompany != null) && !(footerAdapter.getmHeaderViews().contains(msgFromOtherCompany))) {
            // Detaches the row from any old parent first, because a view with a parent cannot be
            // added to another one.
            if (msgFromOtherCompany.getParent() != null) {
                ((ViewGroup) msgFromOtherCompany.getParent()).removeView(msgFromOtherCompany);
            }

            msgFromOtherCompany.setBackgroundColor(getResources().getColor(R.color.input_bg));
            TextView msg_tv_name = msgFromOtherCompany.findViewById(R.id.msg_tv_name);
            msg_tv_name.setText(R.string.msg_from_other_company);
            TextView msg_tv_unreadcount = msgFromOtherCompany.findViewById(R.id.msg_tv_unreadcount);
            msg_tv_unreadcount.setVisibility(View.INVISIBLE);
            BubbleDragView msg_bubble_view = msgFromOtherCompany.findViewById(R.id.msg_bubble_view);
            // The row reuses the conversation item layout, so its bubble must be made
            // non-draggable to avoid the swipe-to-clear path in the shared bubble listener.
            msg_bubble_view.setDraggable(false);//单位订阅消息不能拖动
            TextView tvTime = msgFromOtherCompany.findViewById(R.id.msg_tv_time);
            tvTime.setVisibility(View.GONE);

            // A solid oval drawable is placed behind the associate icon.
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#12D0A0"));
            background.setShape(GradientDrawable.OVAL);
            ImageView img_head = msgFromOtherCompany.findViewById(R.id.msg_img_head);
            img_head.setVisibility(View.VISIBLE);
            img_head.setImageResource(R.drawable.ic_associate);
            img_head.setBackground(background);
            footerAdapter.addHeaderView(msgFromOtherCompany);
            footerAdapter.notifyDataSetChanged();

            msgFromOtherCompany.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While an update runs, the tap shows the updating hint and the list activity
                    // is not opened.
                    if (handleClickThrow()) {
                        ToastCommonUtil.showToast(getResources().getString(R.string.app_string_updating_hint));
                        return;
                    }
                    Intent intent = new Intent(getActivity(), AssMsgListActivity.class);
                    intent.putExtra("fromMsg", true);
                    startActivity(intent);
                }
            });
            onConversationInfoDataChange();
        }

        // Built only once per fragment. It captures the content and bubble views of the current
        // row, which stays the same since msgFromOtherCompany is never cleared.
        if (msgFromOtherCompany != null && onChangeListener == null) {
            //有单位消息
            TextView content = msgFromOtherCompany.findViewById(R.id.msg_tv_content);
            BubbleDragView bubbleDragView = msgFromOtherCompany.findViewById(R.id.msg_bubble_view);
            onChangeListener = new AccountMsgManager.OnChangeListener() {
                @Override
                public void onMsgChange(String msgContent) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            if (getActivity() != null) {
                                // The UI runnable can run after the fragment is detached, so it
                                // checks again before touching the views.
                                if (isDetached()) {
                                    return;
                                }
                                content.setText(msgContent);
                                // Text equal to no_new_msg_hint hides the bubble. Any other text
                                // means unread messages and shows an empty 10 dp dot with a 5 dp
                                // radius at the end-bottom corner.
                                if (msgContent.equals(getString(R.string.no_new_msg_hint))) {
                                    bubbleDragView.setVisibility(View.INVISIBLE);
                                    return;
                                }
                                //代表有未读消息
                                bubbleDragView.setText("");
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(10), DisplayUtil.dip2px(10));
                                layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
                                bubbleDragView.setLayoutParams(layoutParams);
                                bubbleDragView.setCircleRadius(DisplayUtil.dip2px(5));
                                bubbleDragView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }

            };
        }

        // Registered on every call while the listener exists. onDestroyView unregisters it.
        if (onChangeListener != null) {
            AccountMsgManager.registerChangeListener(onChangeListener);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.msg_img_add:
                if (handleClickThrow()) {
                    ToastCommonUtil.showToast(getResources().getString(R.string.app_string_updating_hint));
                    return;
                }
                // Checks that the activity still exists and is not destroyed before showing the
                // dialog on it.
                if (getActivity() != null && !getActivity().isDestroyed()) {
                    new PopKJDialog(getActivity()).show();
                }
                break;
            case R.id.msg_img_search:
                if (handleClickThrow()) {
                    ToastCommonUtil.showToast(getResources().getString(R.string.app_string_updating_hint));
                    return;
                }
                intent.putExtra("url", CMPIntentUtil.getSearchPath());
                CMPIntentUtil.startWebViewActivity(getActivity(), this, intent);
                break;
            case R.id.msg_iv_avatar: {
                // The fixed local page address is passed through M3UrlUtile.getM3LocalUrl before
                // the web view opens it.
                intent.putExtra("url", M3UrlUtile.getM3LocalUrl("http://my.m3.cmp/v1.0.0/layout/my-index.html", 1));
                CMPIntentUtil.startWebViewActivity(getActivity(), this, intent);
            }
            break;
            default:
                Object tag = v.getTag();

                if (tag instanceof UIConversationInfo) {
                    UIConversationInfo uiConversationInfo = (UIConversationInfo) tag;
                    onItemClick(v, uiConversationInfo);
                }
                break;

        }
    }

    public void onSuccess(String data) {
        // Same handling as the refresh callback in onRefresh: ends the pull animation if the
        // layout exists.
        if (cmpRefreshLayout != null) {
            cmpRefreshLayout.refreshComplete();
            LogUtils.i("刷新结束");
        }
    }

    public void onError(CMPErrorCode error) {
        LogUtils.i("刷新结束");
        if (cmpRefreshLayout != null) {
            cmpRefreshLayout.refreshComplete();
        }
        // Unlike the success path, an error also shows the error message as a top toast.
        ToastUtils.showTopToast(getActivity(), error.getMessage());
    }

    //如果正在更新，则不允许操作。
    private boolean handleClickThrow() {
        // Reports "not updating" while detached. Before answering, it has side effects: if the
        // view started offline and a live connection now exists, it clears the flag and runs one
        // update check. It also registers the update listeners again, through
        // registerDownloadListener, whenever an update is running.
        if (getActivity() == null) {
            return false;
        }
        CMPNetinfo netinfo = ConnectionManager.getCmpNetinfo();
        if (offLineWhenCreate && !"none".equals(netinfo.getNetworkType()) && "connect".equals(netinfo.getServerStatus())) {
            offLineWhenCreate = false;
            CMPCheckUpdate.check(new CMPCheckUpdate.DownloadListener() {
                @Override
                public void isDownloadStart() {
                }

                @Override
                public void isDownloadFinish(boolean isNeedDownload) {
                    // The check may change update state, so listeners are registered again after
                    // it finishes.
                    registerDownloadListener();//重新注册更新监听
                }

                @Override
                public void isDownloadError(int code) {}
            });

        }
        if (CMPCheckUpdate.isUpdating()) {
            registerDownloadListener();//重新注册更新监听
        }
        // Reads isUpdating a second time, so an update that starts between the two reads still
        // blocks the click.
        return CMPCheckUpdate.isUpdating();
    }


    public void cancelSelect() {
        // Clears only the first selected item found, then stops, and notifies that item's index in
        // the inner adapter's list.
        if (mConversationAdapter != null) {
            for (UIConversationInfo it : mConversationAdapter.getAllItem()) {
                if (it.isSelected()) {
                    it.setSelected(false);
                    mConversationAdapter.notifyItemChanged(mConversationAdapter.getAllItem().indexOf(it));
                    break;
                }
            }
        }
    }

    private void onItemClick(View view, UIConversationInfo uiConversationInfo) {
        // While an update is running, the updating hint is shown and the conversation is not
        // opened.
        if (handleClickThrow()) {
            ToastCommonUtil.showToast(getResources().getString(R.string.app_string_updating_hint));
            return;
        }

        // 没有 uc 权限时，这些会话类型不能打开
        if (!ServerAppInfoManager.hasPermissionsByAppKey("uc") &&
                (uiConversationInfo.getType() == 2 ||
                uiConversationInfo.getType() == 3 ||
                uiConversationInfo.getType() == 5 && "1".equals(uiConversationInfo.getSubType()))) {
            ToastCommonUtil.showToast(getString(R.string.share_error_hint_no_uc_permission));
            return;
        }

        ConversationInfoManager.getInstance().onItemClick(getActivity(), uiConversationInfo, new CMPResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // After the manager opens the conversation, the row is cleared through clearItem.
                mConversationAdapter.clearItem(uiConversationInfo);
            }

            @Override
            public void onError(CMPErrorCode error) {

            }
        });

    }

    /**
     * Flag shared by the scheduling thread and the UI thread that merges data-change notifications
     * into one reload.
     */
    private AtomicBoolean needRefresh = new AtomicBoolean(false);

    @Override
    public void onConversationInfoDataChange() {
        /*
        * 新消息通知频繁刷新消息列表，所以进行了延时合并刷新
        * */
        if (needRefresh.compareAndSet(false, true)) {
            AndroidUtil.delayThenRunOnUiThread(500, () -> {
                needRefresh.set(false);
                if (getActivity() == null) {
                    return;
                }

                LogUtils.i("刷新消息列表页面");
                // Updates the badge count before reloading the list, so both come from the same
                // stored data.
                ConversationInfoDao.getInstance().setConversationBadgeByRealm();
                ConversationInfoManager.getInstance().getFirstConfigurationList(getActivity(), new CMPResultCallback<List<UIConversationInfo>>() {
                    @Override
                    public void onSuccess(List<UIConversationInfo> list) {
                        // The load finishes later and the fragment may be gone by then, so views
                        // are touched only while it is still attached.
                        if (getActivity() == null || isDetached()) {
                            return;
                        }

                        if ((list == null || list.size() == 0) && !AssociatedAccountManager.hasAssociatedAccount() && !CMPCheckUpdate.isUpdating() && !MAppManager.hasUpdate()) {
                            view.findViewById(R.id.view_empty).setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.INVISIBLE);
                        } else {
                            view.findViewById(R.id.view_empty).setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mConversationAdapter.setUIConversationInfos(list);
                        }
                        // While a bubble is being dragged, the new data is given to the adapter
                        // without notifying it, so the dragged row is not rebound in the middle of
                        // the gesture. The next notification shows the update.
                        if (!draging) {
                            mConversationAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(CMPErrorCode error) {

                    }
                });

            });
        }
    }

    @Override
    public void OnM3AppOnlineStatusChange(CMPNetinfo cmpNetinfo) {
        // 网络状态变更时刷新列表和提示 header
        if (mConversationAdapter != null) {
            // Rows are redrawn because their appearance can depend on the online state. Then the
            // banner is brought in line with the new network info.
            mConversationAdapter.notifyDataSetChanged();
        }
        dealNetworkStatus(cmpNetinfo);

    }

    private ImageView iconApps;

    public void showAppIcons() {
        // Tablets never show the apps icon. On other hosts it shows only when the tab setting asks
        // for it and the host is MainActivity, and otherwise it is hidden if it was shown before.
        if (getActivity() instanceof PadMainActivity) {
            return;
        }

        if (NavBarUtile.staticTabSetting != null && NavBarUtile.staticTabSetting.isShowApps() && getActivity() instanceof MainActivity){
            iconApps = view.findViewById(R.id.msg_img_apps);
            iconApps.setImageResource(ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0)?R.drawable.icon_apps_80:R.drawable.icon_apps);
            iconApps.setColorFilter(getResources().getColor(TitledLinearLayout.getTitleDefColorRes()));
            AndroidUtil.throttleFirstClick(iconApps, v -> {
                Intent intent = new Intent();
                intent.putExtra("url", "http://application.m3.cmp/v/layout/app-application.html");
                intent.putExtra("useNativebanner", true);
                // Opens the fixed application page in a web view, with a flag asking for the
                // native banner.
                CMPIntentUtil.startWebViewActivity(getActivity(), this, intent);
            });
            iconApps.setVisibility(View.VISIBLE);
        } else {
            if (iconApps != null) {
                iconApps.setVisibility(View.GONE);
            }
        }
    }

    public void hideAppIcons() {
        if (iconApps != null) {
            iconApps.setVisibility(View.GONE);
        }
    }

    private View quickEnter;

    /**
     * 初始化快捷 header
     */

    private void addQuickHeader() {
        quickEnter = LayoutInflater.from(getContext()).inflate(R.layout.header_quick_enter, mRecyclerView, false);
        ViewGroup.LayoutParams layoutParams = quickEnter.getLayoutParams();
        layoutParams.height = 1;
        quickEnter.setLayoutParams(layoutParams);
        quickEnter.setVisibility(View.GONE);
        footerAdapter.addHeaderView(quickEnter);
    }


    private void refreshQuickHeader(QuickEnterUtil.QuickData quickData) {
        // Needs at least two entries and a total unread count above zero. Example: unread 0, 3, 0
        // sums to 3 and shows the row, while 0, 0 hides it. Only the first three entries are
        // shown. A badge above 99 reads "99+", so 120 gives "99+" and 99 gives "99".
        if (quickData == null || quickData.getData() == null || quickData.getData().size()<2) {
            ViewGroup.LayoutParams layoutParams = quickEnter.getLayoutParams();
            layoutParams.height = 1;
            quickEnter.setLayoutParams(layoutParams);
            quickEnter.setVisibility(View.GONE);
            return;
        }

        List<QuickEnterUtil.QuickData.Data> data = quickData.getData();
        int unread = 0;
        for (QuickEnterUtil.QuickData.Data datum : data) {
            unread = unread + datum.getUnread();
        }
        if (unread <= 0) {
            ViewGroup.LayoutParams layoutParams = quickEnter.getLayoutParams();
            layoutParams.height = 1;
            quickEnter.setLayoutParams(layoutParams);
            quickEnter.setVisibility(View.GONE);
            return;
        }

        ViewGroup.LayoutParams layoutParams = quickEnter.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        quickEnter.setLayoutParams(layoutParams);
        quickEnter.setVisibility(View.VISIBLE);

        QuickEnterUtil.QuickData.Data data0 = data.get(0);
        ImageView iv_header_quick_enter_scan = quickEnter.findViewById(R.id.iv_header_quick_enter_scan);
        String iconUrl0 = data0.getIconUrl();
        String serverurl0 = ServerInfoManager.getServerInfo().getServerurl() + iconUrl0;
        // Icon URLs are the server URL plus the entry's icon path. The disk cache is skipped, and
        // a failed load shows the error drawable.
        Glide.with(getContext()).load(serverurl0).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.card_file_error).into(iv_header_quick_enter_scan);

        TextView tv_header_quick_enter_scan = quickEnter.findViewById(R.id.tv_header_quick_enter_scan);
        tv_header_quick_enter_scan.setText(data0.getAppName());

        TextView tv_header_quick_enter_scan_number =quickEnter.findViewById(R.id.tv_header_quick_enter_scan_number);
        int unread0 = data0.getUnread();
        if(unread0 > 0){
            tv_header_quick_enter_scan_number.setVisibility(View.VISIBLE);
            tv_header_quick_enter_scan_number.setText(unread0>99?"99+":String.valueOf(unread0));
        } else {
            tv_header_quick_enter_scan_number.setVisibility(View.GONE);
        }

        QuickEnterUtil.QuickData.Data data1 = data.get(1);
        ImageView iv_header_quick_enter_meeting = quickEnter.findViewById(R.id.iv_header_quick_enter_meeting);
        String iconUrl1 = data1.getIconUrl();
        String serverurl1 = ServerInfoManager.getServerInfo().getServerurl() + iconUrl1;
        Glide.with(getContext()).load(serverurl1).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.card_file_error).into(iv_header_quick_enter_meeting);

        TextView tv_header_quick_enter_meeting = quickEnter.findViewById(R.id.tv_header_quick_enter_meeting);
        tv_header_quick_enter_meeting.setText(data1.getAppName());

        TextView tv_header_quick_enter_meeting_number =quickEnter.findViewById(R.id.tv_header_quick_enter_meeting_number);
        int unread1 = data1.getUnread();
        if(unread1 > 0){
            tv_header_quick_enter_meeting_number.setVisibility(View.VISIBLE);
            tv_header_quick_enter_meeting_number.setText(unread1>99?"99+":String.valueOf(unread1));
        } else {
            tv_header_quick_enter_meeting_number.setVisibility(View.GONE);
        }

        // The third slot and its divider appear only when a third entry exists. Otherwise both are
        // hidden, so a shorter list leaves no stale third entry.
        if(data.size()>2) {
            quickEnter.findViewById(R.id.view_header_quick_enter_line).setVisibility(View.VISIBLE);
            quickEnter.findViewById(R.id.ll_header_quick_enter_word).setVisibility(View.VISIBLE);
            QuickEnterUtil.QuickData.Data data2 = data.get(2);
            ImageView iv_header_quick_enter_word = quickEnter.findViewById(R.id.iv_header_quick_enter_word);
            String iconUrl2 = data2.getIconUrl();
            String serverurl2 = ServerInfoManager.getServerInfo().getServerurl() + iconUrl2;
            Glide.with(getContext()).load(serverurl2).diskCacheStrategy(DiskCacheStrategy.NONE).error(R.drawable.card_file_error).into(iv_header_quick_enter_word);

            TextView tv_header_quick_enter_word = quickEnter.findViewById(R.id.tv_header_quick_enter_word);
            tv_header_quick_enter_word.setText(data2.getAppName());

            TextView tv_header_quick_enter_word_number = quickEnter.findViewById(R.id.tv_header_quick_enter_word_number);
            int unread2 = data2.getUnread();
            if (unread2 > 0) {
                tv_header_quick_enter_word_number.setVisibility(View.VISIBLE);
                tv_header_quick_enter_word_number.setText(unread2>99?"99+":String.valueOf(unread2));
            } else {
                tv_header_quick_enter_word_number.setVisibility(View.GONE);
            }

            quickEnter.findViewById(R.id.ll_header_quick_enter_word).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quickClick(data2);
                }
            });
        }else {
            quickEnter.findViewById(R.id.view_header_quick_enter_line).setVisibility(View.GONE);
            quickEnter.findViewById(R.id.ll_header_quick_enter_word).setVisibility(View.GONE);
        }

        quickEnter.findViewById(R.id.ll_header_quick_enter_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickClick(data0);
            }
        });
        quickEnter.findViewById(R.id.ll_header_quick_enter_meeting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickClick(data1);
            }
        });


        // Notifies the header adapter so the resized row is laid out again.
        footerAdapter.notifyDataSetChanged();

    }

    private void quickClick(QuickEnterUtil.QuickData.Data data0) {
        // While an update is running, the updating hint is shown and the entry is not opened.
        if (handleClickThrow()) {
            ToastCommonUtil.showToast(getResources().getString(R.string.app_string_updating_hint));
            return;
        }

        // An entry with an empty appId opens the scan screen with no transition animation. Other
        // entries are passed to gotoTransfer as JSON holding appId and gotoParams.
        if(TextUtils.isEmpty(data0.getAppId())){
            HmsScanActivity.openHmsScan(getActivity(), QRCodeUtil.getScanUrl(), 1025, null, 1000);
            getActivity().overridePendingTransition(0, 0);
        } else {
            JSONObject item = new JSONObject();
            try {
                item.put("appId", data0.getAppId());
                item.put("gotoParams", data0.getGotoParam());
            } catch (JSONException e) {
                // If put throws, the exception is only printed, and the JSON string keeps whatever
                // fields were added before the failure.
                e.printStackTrace();
            }
            String json = item.toString();
            QuickEnterUtil.gotoTransfer(getActivity(),data0.getAppId(),json);
        }
    }

    /**
     * Kept in a final field so the same instance is added in initQuickHeader and removed in
     * onDestroyView.
     */
    private final QuickMsgEnterUtil.QuickCall quickCall = quickData -> refreshQuickHeader(quickData);

    private void initQuickHeader() {
        // The row is always added, but data is requested only on V_8_2 servers, so on older
        // servers the row stays collapsed.
        addQuickHeader();
        if(ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_2)) {
            QuickMsgEnterUtil.addCall(quickCall);
            QuickMsgEnterUtil.getQuickInfo();
        }
    }

    @Override
    public LifecycleFragment.FakeStatusHolder getFakeStatus() {
        // Returns null before the view exists. Otherwise it pairs the fake status-bar view with
        // the white background colour.
        return view==null ? null : new LifecycleFragment.FakeStatusHolder(view.findViewById(R.id.fake_status_bar), getResources().getColor(R.color.white_bg1));
    }

    @Override
    public void onDevOnlineChange() {
        // Rebuilds the device banner only when the server is connected and no update is running.
        // handleClickThrow may also start the deferred update check as a side effect.
        CMPNetinfo cmpNetinfo = ConnectionManager.getCmpNetinfo();
        if ("connect".equals(cmpNetinfo.getServerStatus()) && !handleClickThrow()) {
            dealDownloadHeader("");
        }
    }


    @Override
    public String getScreenShotPageTitle() {
        // Screenshots are titled with the toolbar text set in onCreateView.
        return title.getText().toString();
    }

    private void initUpdateView() {
        // Builds a second update hint row, finds its message and right-side views, collapses it to
        // 1 dp and GONE, and appends it after the existing headers.
        updateGroup = LayoutInflater.from(getActivity()).inflate(R.layout.layout_download_back_app_hint, mRecyclerView, false);
        tvBackMsg = updateGroup.findViewById(R.id.tv_back_download_message);
        llRight = updateGroup.findViewById(R.id.ll_back_download_right);
        tvRight = updateGroup.findViewById(R.id.tv_back_download_right);

        ViewGroup.LayoutParams layoutParams = updateGroup.getLayoutParams();
        layoutParams.height = DisplayUtil.dip2px(1);
        updateGroup.setLayoutParams(layoutParams);
        updateGroup.setVisibility(View.GONE);
        footerAdapter.addHeaderView(updateGroup);
    }
}

/*
 * Hosts the chat screen for a single RongIM conversation, either private or group, inside a title
 * bar with a detail icon. The target id, title and conversation type are read from the host's
 * intent URI and kept in shared fields that nearly every other method reads, so views are bound
 * first in onCreateView and the intent is parsed next. The chat itself is a
 * RongConversationFragment shown in a child container through loadFragmentWeb. For group chats,
 * when ServerInfoManager.versionCompare(V_8_0) holds, extra board tabs backed by FragmentWeb sit
 * beside the chat tab and switch through the same method. Global RongIM listeners for sending,
 * message clicks and group members are installed from here, along with group-notification and
 * EventBus handlers that keep the title, member count and conversation data current.
 */
package com.rentedex.rongyun.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.common.utils.AllowNoticeUtils;
import com.rentedex.cmp.common.utils.CMPStatusBarUtiles;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.utils.FullScreenKeyBoardResizeHelper;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.libCommonTitle.RongTitledLinearLayout;
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.handler.ICMPHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.m3_base.entity.StackPageInfo;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.m3_base.view.OptionDialog;
import com.rentedex.cmp.m3_base.view.SimpleDialog;
import com.rentedex.cmp.manager.bg.CMPBackgroundRequestsManager;
import com.rentedex.cmp.ui.adapter.ConversationAdapter;
import com.rentedex.cmp.ui.main.PadMainActivity;
import com.rentedex.cmp.ui.main.conversation.dao.ConversationInfoDao;
import com.rentedex.cmp.ui.main.conversation.dao.RongDataSourceProvide;
import com.rentedex.cmp.ui.main.conversation.dao.Rongtest;
import com.rentedex.cmp.ui.main.conversation.manager.ConversationInfoManager;
import com.rentedex.cmp.ui.main.conversation.manager.operat.RongConversationOperat;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;
import com.rentedex.cmp.utiles.ZhixinUtile;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;
import com.rentedex.meeting.InstantMeetingUtil;
import com.rentedex.rongyun.RongyunManager;
import com.rentedex.rongyun.entity.GroupBoard;
import com.rentedex.rongyun.entity.GroupInfo;
import com.rentedex.rongyun.event.CMPMessageRecallEvent;
import com.rentedex.rongyun.fragment.RongConversationFragment;
import com.rentedex.rongyun.listener.GroupNotifacationListener;
import com.rentedex.rongyun.message.CMPReadedMessage;
import com.rentedex.rongyun.message.GroupNotificationMessageExtra;
import com.rentedex.rongyun.plugin.AudioAndVideoPlugin;
import com.rentedex.rongyun.plugin.FilePlugin;
import com.rentedex.rongyun.plugin.ImageAndPhotoPlugin;
import com.rentedex.rongyun.plugin.LocationPlugin;
import com.rentedex.rongyun.utile.ContactForwardUtil;
import com.rentedex.rongyun.utile.GroupMessageUtile;
import com.rentedex.rongyun.utile.RongUserInfoUtil;
import com.rentedex.rongyun.utile.RongUtile;
import com.rentedex.rongyun.widget.NiceViewPagerIndicator;
import com.rentedex.rongyun.zx.ZhixinConfigUtile;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongMessageItemLongClickActionManager;
import io.rong.imkit.message.QuoteMessage;
import io.rong.imkit.model.Event;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.utils.QuoteManager;
import io.rong.imkit.widget.provider.FileMessageItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.GroupNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onReceived is called through the listener list in GroupMessageUtile, which this fragment joins
 * in onCreateView and leaves in onDestroy.
 */
public class ConversationHolder extends LifecycleFragment  implements GroupNotifacationListener {
    ArrayList<String> videoGroupList;
    /**
     * While false, tapping a file message opens a permission dialog instead of the file. disIntent
     * resets it to false for every new intent.
     */
    boolean isLoadAuth = false;

    NiceViewPagerIndicator newTabView;

    /**
     * Created lazily. It caches each board's fragment so a tab switch reuses the instance already
     * added. Lookups depend on GroupBoard's equals and hashCode.
     */
    private Map<GroupBoard, Fragment> fragmentMap;

    RongTitledLinearLayout titledLinearLayout;
    /**
     * This is the child fragment being shown. The next switch hides it, PadMainActivity results
     * are forwarded to it, and back handling checks it.
     */
    private Fragment currentFragment;
    /**
     * Holds the last chat fragment built by getRongConversationFragment. refreshGroupNum pushes
     * the member map into its adapter, and getFragment exposes it.
     */
    private RongConversationFragment rongFragment;

    /**
     * This pseudo board stands for the chat tab itself. loadFragmentWeb compares against it by
     * reference to choose a chat fragment over a web page.
     */
    GroupBoard ucGroupBoardData;

    private TextView mTitle;
    private ImageView detailImgView;
    String mTargetId;
    /**
     * Defaults to PRIVATE until getIntentDate parses the URI.
     */
    Conversation.ConversationType mConversationType = Conversation.ConversationType.PRIVATE;
    private String conversationName;
    private RongIM.OnSendMessageListener onSendMessageListener;
    /**
     * Static, so it is shared by every instance. refreshGroupNum sets it to false and sets it to
     * true when the server reports that the user is not in the group.
     */
    public static boolean isOutGroup;
    /**
     * Holds the member count shown in the title. A non-group conversation always gets 1.
     */
    int groupNum;

    RadioGroup pageSelector;
    /**
     * Static flag. When it is set, onResume rebuilds the board tabs, and initPageSelector clears
     * it.
     */
    public static boolean needRefreshGroupBoard = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, before any view exists, because initPageSelector and enterFragment both rely
        // on this exact instance. It uses appId "uc" and has no params.
        ucGroupBoardData = new GroupBoard(getString(R.string.uc_comunication), "uc", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CMPBackgroundRequestsManager.checkRongConnection(getActivity());
        View v = inflater.inflate(R.layout.conversation, null, false);
        // Only a top-level fragment gets the keyboard resize helper. When nested, the parent's
        // layout is left to handle resizing.
        if (getParentFragment() == null) {
            FullScreenKeyBoardResizeHelper.assistRoot(v, !CMPStatusBarUtiles.isFullScreen(getActivity()));
        }
        titledLinearLayout = v.findViewById(R.id.conversation_title_ll);
        pageSelector = v.findViewById(R.id.page_selector);
        mTitle = titledLinearLayout.getTitleTv();
        // The detail icon is made in code as a 42dp square with 10dp padding on every side except
        // the right, then added to the title bar's right area.
        detailImgView = new ImageView(getContext());
        LinearLayout.LayoutParams detailImgParams = new LinearLayout.LayoutParams(DisplayUtil.dip2px(42), DisplayUtil.dip2px(42));
        detailImgParams.gravity = Gravity.CENTER;
        int padding = DisplayUtil.dip2px(10);
        detailImgView.setPadding(padding, padding, 0, padding);
        detailImgView.setLayoutParams(detailImgParams);
        titledLinearLayout.getRightLL().addView(detailImgView);
        // These are process-wide RongIM hooks. onResume installs the send listener again so this
        // screen's listener is the active one after returning to it.
        RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener(getActivity()));
        onSendMessageListener = new MySendMessageListener();
        RongIM.getInstance().setSendMessageListener(onSendMessageListener);
        GroupMessageUtile.addGroupNotifacationListener(this);
        // When RongIM asks for a group's members, the fetch runs by group id and the RongIM result
        // is handed to GroupMembersCallback together with this fragment.
        RongIM.getInstance().setGroupMembersProvider((groupId, result) -> {
            RongUserInfoUtil.getGroupMemberByGID(groupId, new GroupMembersCallback(this, result));
        });
        // This must run after the views above are bound, since getIntentDate and setActionBar
        // write to titledLinearLayout, detailImgView and mTitle.
        this.disIntent(getIntent());
        // For a private chat with someone other than the current user, the peer's name is fetched
        // from the server so the title reflects their current name.
        if (mConversationType == Conversation.ConversationType.PRIVATE && !mTargetId.equals(CMPUserInfoManager.getUserInfo().getUserID())) {
            RongUserInfoUtil.getUserInfoByServer(mTargetId, new CMPResultCallback<UserInfo>() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    // An unchanged name skips the UI update.
                    if (conversationName.equals(userInfo.getName())) {
                        return;
                    }
                    conversationName = userInfo.getName();
                    // The callback thread is not guaranteed, so the title is set on the UI thread,
                    // and only if the view still exists.
                    getActivity().runOnUiThread(() -> {
                        if (mTitle != null) {
                            mTitle.setText(conversationName);
                        }
                    });
                }

                @Override
                public void onError(CMPErrorCode errorCode) {

                }
            });
        }
        // The tab indicator line is as wide as the tab text and drawn as a plain line.
        newTabView = v.findViewById(R.id.sl_tab_new);
        newTabView.setIndicatorLengthType(NiceViewPagerIndicator.IndicatorType.EQUAL_TEXT).setIndicatorShapeType(NiceViewPagerIndicator.IndicatorShape.LINEAR);
        initPageSelector();
        // When instant meetings are enabled, a meeting icon is added to the title bar. Tapping it
        // creates a meeting for this target, the current user and the conversation name, typed
        // "group" for groups and "person" otherwise.
        InstantMeetingUtil.isOpenTXMeeting(new InstantMeetingUtil.OpenInstantMeetingCall() {
            @Override
            public void call(boolean isOpen) {
                if (isOpen) {
                    getActivity().runOnUiThread(() -> {
                        titledLinearLayout.addInstantIcon(() -> {
                                    InstantMeetingUtil.createTXInstantMeetingByZhiXin(getActivity(), mTargetId, RongIM.getInstance().getCurrentUserId(), conversationName,
                                            (mConversationType == Conversation.ConversationType.GROUP ? "group" : "person"));
                                }
                        );
                    });
                }
            }
        });
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initPageSelector() {
        // The flag is cleared first so that onResume does not rebuild again until something sets
        // it.
        needRefreshGroupBoard = false;
        setStatusBarColorRes(cn.jzvd.R.color.liactive_bgc_no_black);
        titledLinearLayout.getTitleBar().setBackgroundColor(getResources().getColor(cn.jzvd.R.color.liactive_bgc_no_black));
        titledLinearLayout.setBackgroundColor(getResources().getColor(cn.jzvd.R.color.liactive_bgc_no_black));
        titledLinearLayout.getTitleTv().setTextColor(getResources().getColor(cn.jzvd.R.color.main_fc_no_balck));
        titledLinearLayout.getDivider().setBackgroundColor(getResources().getColor(cn.jzvd.R.color.cmp_line_no_black));

        // Board tabs apply only to group chats when versionCompare(V_8_0) holds. In every other
        // case this method only paints colors, and the chat tab is shown later by isReconnect or
        // reconnect.
        if (mConversationType == Conversation.ConversationType.GROUP && ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0)) {
            newTabView.setVisibility(View.GONE);
            enterFragment(mConversationType, mTargetId);
            ZhixinUtile.getGroupBoardConfig(mTargetId, new CMPStringHttpResponseHandler() {
                @Override
                public void onSuccess(String json) {
                    // The HTTP callback thread is not guaranteed, so JSON parsing and every view
                    // change run on the main looper.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        JSONArray boardArr;
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            boardArr = jsonObject.getJSONArray("data");
                            // With no boards, the selector is hidden and the title bar's own
                            // divider replaces the conversation divider line. The chat tab loaded
                            // above stays visible.
                            if (boardArr == null || boardArr.length() == 0) {
                                pageSelector.setVisibility(View.GONE);
                                titledLinearLayout.getDivider().setVisibility(View.VISIBLE);
                                titledLinearLayout.findViewById(R.id.conversition_divide_line).setVisibility(View.GONE);
                                return;
                            } else {
                                // The chat tab always comes first, followed by one tab per board
                                // in server order. For example, data [{name:"Notes", appId:12}]
                                // yields tabs [chat, Notes with appId "12" and null param].
                                List<GroupBoard> boardList = new ArrayList<>();
                                boardList.add(ucGroupBoardData);
                                for (int i = 0; i < boardArr.length(); i++) {
                                    JSONObject boardDataObj = boardArr.getJSONObject(i);
                                    String boardName = boardDataObj.getString("name");
                                    int appID = boardDataObj.getInt("appId");
                                    JSONObject param = boardDataObj.optJSONObject("param");
                                    // appId is stored as a string, and param is null when the
                                    // entry has none. An entry missing "name" or "appId" throws,
                                    // the exception is caught below, and no tabs are shown.
                                    boardList.add(new GroupBoard(boardName, appID + "", param));
                                }

                                // The tabs become visible only once the list is built.
                                // TabSelectCallback, which holds this fragment, receives tab
                                // selections.
                                newTabView.setVisibility(View.VISIBLE);
                                TabSelectCallback tabSelectCallback = new TabSelectCallback(ConversationHolder.this);
                                newTabView.setUpViewPager(boardList);
                                newTabView.setCallback(tabSelectCallback);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }

                @Override
                public void onError(JSONObject object) {

                }
            });
        }
    }

    /**
     * Shows the fragment for a board and builds it on first use. A chat board becomes a new
     * RongConversationFragment, and any other board becomes a FragmentWeb that opens the board's
     * app page. Selecting the tab already shown does nothing.
     */
    final void loadFragmentWeb(GroupBoard groupBoardData) {
        if (fragmentMap == null) {
            fragmentMap = new HashMap<>();
        }
        Fragment fragment = null;
        // A cached fragment that is already current returns early, so no empty transaction is
        // committed.
        if (fragmentMap.containsKey(groupBoardData)) {
            fragment = fragmentMap.get(groupBoardData);
            if (currentFragment == fragment) {
                return;
            }
        } else {
            // The reference comparison means only ucGroupBoardData itself gets the chat fragment.
            // Any other GroupBoard, even one with appId "uc", gets a web page.
            if (groupBoardData == ucGroupBoardData) {
                fragment = getRongConversationFragment();
                fragmentMap.put(groupBoardData, fragment);
            } else {
                FragmentWeb web = new FragmentWeb();
                fragment = web;
                web.setActivity(getActivity());
                // A board without params is opened with "{}". The page is started through the
                // "openApp" action and the native banner is turned off.
                String params = groupBoardData.param == null ? "{}" : groupBoardData.param.toString();
                StackPageInfo pageInfo = CMPIntentUtil.getStartAppPageInfo(groupBoardData.appId, params, "", "openApp", "m3ShowGroupBoard");
                pageInfo.setUserNativebanner(false);
                web.replaceTop(pageInfo);
                fragmentMap.put(groupBoardData, fragment);
            }
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The previous fragment is hidden rather than removed, which keeps its state for when its
        // tab is selected again.
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (!fragment.isAdded()) {
            transaction.add(R.id.conversation, fragment);
        }
        transaction.show(fragment);
        currentFragment = fragment;
        // commitAllowingStateLoss does not throw if the switch happens after the state was saved.
        // Such a switch may be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    private void disIntent(Intent intent) {
        // The intent is parsed first because every later step reads mTargetId, mConversationType
        // or conversationName.
        this.getIntentDate(intent);
        setActionBar();
        isLoadAuth = false;
        // The default extension modules are set before isReconnect can build the chat fragment,
        // since that fragment's extension is configured from those modules.
        RongyunManager.setDefExtensionModule();
        this.isReconnect(intent);
        ContactForwardUtil.getInstance().obtain(getActivity());//转发消息
        RongMessageItemLongClickActionManager.getInstance().setManager(false);
        refreshGroupNum();
        RongyunManager.sendCMPReadedMessage(mTargetId, mConversationType.getName());
        // Set by a share flow. In that case the user is asked whether to go back or stay.
        boolean isShare = intent.getBooleanExtra("isShare", false);
        if (isShare) {
            showShareDialog();
        }
    }

    private void showShareDialog() {
        List<OptionDialog.Option> aDatas = new ArrayList<>();
        aDatas.add(new OptionDialog.Option(Integer.valueOf(1), getString(R.string.back_to_prev)));
        aDatas.add(new OptionDialog.Option(Integer.valueOf(2), getString(R.string.stay_current_page)));
        // Option 1 finishes the host activity. Option 2 only closes the dialog and keeps the chat
        // open.
        SimpleDialog popCameraPhoto = new SimpleDialog(getActivity(),
                getString(R.string.already_send), aDatas, o -> {
            if (1 == (Integer) o.data) {
                getActivity().finish();
            }
        });
        popCameraPhoto.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop, so the onEventMainThread handlers
        // run only while the screen is started. The isRegistered check prevents double
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (onSendMessageListener != null) {
            RongIM.getInstance().setSendMessageListener(onSendMessageListener);
        }
        if (needRefreshGroupBoard) {
            initPageSelector();
        }
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Clears the unread state for this target when the screen goes away. It is skipped if the
        // intent was never parsed.
        if (mTargetId != null) {
            ConversationInfoManager.getInstance().clearUpdataRongUnRead(mTargetId, null);
        }
        // Pairs with the addGroupNotifacationListener call in onCreateView. Without it, rename and
        // membership events would keep reaching a destroyed fragment.
        GroupMessageUtile.removeGroupNotifacationListener(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the shown child fragment only when hosted in PadMainActivity.
        if (getActivity() instanceof PadMainActivity && currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }

        // Result codes above 20000 are passed to the host activity reduced by one, and the
        // activity then finishes. For example, 20005 becomes 20004.
        if (resultCode > 20000) {
            getActivity().setResult(resultCode - 1, data);
            getActivity().finish();
            return;
        }
    }

    private void getIntentDate(Intent intent) {
        // The intent must carry a data URI, since each value here comes from it: targetId and
        // title from query parameters, and the type from the last path segment.
        mTargetId = intent.getData().getQueryParameter("targetId");
        conversationName = intent.getData().getQueryParameter("title");
        // The segment is upper-cased to match enum names. For example, a path ending in "group"
        // gives GROUP, and an unknown segment makes valueOf throw.
        mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
        com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        // In a chat with oneself or with a robot target, the whole right side of the title bar,
        // including the detail icon, is hidden.
        if ((userInfo != null && mTargetId.equals(userInfo.getUserID())) || ZhixinConfigUtile.isRobot(mConversationType, mTargetId)) {
            titledLinearLayout.getRightLL().setVisibility(View.GONE);
        }

        if (mConversationType.equals(Conversation.ConversationType.GROUP)) {
            detailImgView.setImageResource(R.drawable.group_detail);
        } else {
            detailImgView.setImageResource(R.drawable.people_detail);
        }
        // The detail and back icons share one tint, and which color is used depends on the server
        // version check.
        int color = ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0) ? getResources().getColor(cn.jzvd.R.color.main_fc_no_balck) : getResources().getColor(cn.jzvd.R.color.theme_bgc);
        detailImgView.setColorFilter(color);
        titledLinearLayout.getBackIv().setColorFilter(color);
    }

    private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {
        // Without a target there is nothing to show, so the stored fields are left as they are.
        if (mTargetId == null) {
            return;
        }
        this.mConversationType = mConversationType;
        this.mTargetId = mTargetId;
        loadFragmentWeb(ucGroupBoardData);
    }

    private RongConversationFragment getRongConversationFragment() {
        // Builds the chat fragment and its URI. The callback below configures the input
        // extension's plugins once the fragment supplies the extension.
        RongConversationFragment UCfragment = new RongConversationFragment();

        UCfragment.setOnRongExtensionInterface((extension -> {
            com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo userInfo = CMPUserInfoManager.getUserInfo();
            // In a chat with oneself, every plugin except image, file and location is removed. The
            // modules are collected first and removed in a second loop so the plugin list is not
            // changed while it is being walked.
            if (userInfo != null && userInfo.getUserID().equals(mTargetId)) {
                List<IPluginModule> pluginModuleList = new ArrayList<>();
                for (IPluginModule module : extension.getPluginModules()) {
                    if (module instanceof ImageAndPhotoPlugin || module instanceof FilePlugin || module instanceof LocationPlugin) {
                        continue;
                    }
                    pluginModuleList.add(module);
                }
                for (IPluginModule module : pluginModuleList) {
                    extension.removePlugin(module);
                }
            }

            // File and online-status settings for this conversation are fetched asynchronously,
            // and their callbacks apply them later.
            ZhixinConfigUtile.getZhixinFileConfig(mConversationType, mTargetId, new ZhixinFileConfigCallback(ConversationHolder.this, extension));

            ZhixinConfigUtile.getPeopleOnlineConfig(mConversationType, mTargetId, new PeopleOnlineConfigCallback(ConversationHolder.this));

            //视频实时通话控制
            //如果uc配置中视频会议没开启或者视频会议状态开关没开启，则不显示视频会议入口
            //如果uc配置中视频会议开启并且状态开关也开启，则检测UCGroup中视频会议功能
            String ucVideoEnable = CMPUserInfoManager.getUcConfig("video_enable", "0");
            String ucVideoStatus = CMPUserInfoManager.getUcConfig("video_status", "0");
            // The video plugin is kept only when both UC settings are "1", and the
            // per-conversation video config then decides further. In every other case it is
            // removed right away.
            if ("1".equals(ucVideoEnable) && "1".equals(ucVideoStatus)) {
                ZhixinConfigUtile.getVideoConfig(mConversationType, mTargetId, new VideoConfigCallback(ConversationHolder.this, extension));
            } else {
                // If either setting is missing, the default "0" applies, so the plugin is removed.
                removePlugin(extension, AudioAndVideoPlugin.class);
            }

            //如果手机端不支持媒体类消息，隐藏图片和文件相关的功能
            if (!ZhixinConfigUtile.getCanSendMediaEnable()) {
                // When media cannot be sent, image and file plugins are both removed in one pass.
                Set<Class> classSet = new HashSet<>();
                classSet.add(ImageAndPhotoPlugin.class);
                classSet.add(FilePlugin.class);
                removePlugin(extension, classSet);
            }

            //当AudioAndVideoPlugin被点击时，检测是否超过设置到期提醒，在这里显示提示
            extension.setRongExtensionClickIntercepter(plugin -> {
                // Only the audio/video plugin is checked. The method returns true after showing
                // the reminder dialog and false in every other case.
                if (plugin instanceof AudioAndVideoPlugin) {
                    String videoExpirationRemind = CMPUserInfoManager.getUcConfig("videoExpirationRemindSet", "0");
                    String videoExpirationRemindMsg = CMPUserInfoManager.getUcConfig("videoExpirationRemindMsg", "");
                    String videoExpirationDays = CMPUserInfoManager.getUcConfig("videoExpirationDays", "-1");
                    if ("1".equals(videoExpirationRemind)) {
                        // The day key is today's date formatted as yyyyMMdd in the default locale,
                        // so there is one stored flag per calendar day.
                        String date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
                        LogUtils.d("ConversationHolder", "today is " + date);
                        //如果当前时间今天已提醒过，则不再提醒
                        if ("1".equals(LocalDataUtile.getDataForKey("videoExpirationRemind" + date, false, true))) {
                            // Once today's flag is "1", the reminder is skipped and the plugin
                            // click goes ahead.
                            return false;
                        }
                        //提醒后，记录这个时间，表示今天已经提醒了
                        if (!"0".equals(videoExpirationDays)) {
                            // When videoExpirationDays is "0", the day is not recorded, so the
                            // reminder appears on every tap.
                            LocalDataUtile.saveDataForKey("videoExpirationRemind" + date, "1", true, false, true);
                        }
                        CMPDialogEntity dialogEntity = new CMPDialogEntity();
                        dialogEntity.setMessage(videoExpirationRemindMsg);
                        List<String> titleList = new ArrayList<>();
                        titleList.add(getActivity().getResources().getString(R.string.dialog_positive));
                        dialogEntity.setButtonTitles(titleList);
                        CMPDialogUtil.showAlertView(getActivity(), dialogEntity, null);
                        // Returning true here means the reminder dialog took this click.
                        return true;
                    }
                }
                return false;
            });
        }));

        Uri uri = Uri.parse("rong://" + this.getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", mTargetId).build();

        UCfragment.setUri(uri);

        rongFragment = UCfragment;
        return UCfragment;
    }

    private synchronized void removePlugin(RongExtension rongExtension, Set<Class> targetClassSet) {
        // Matching modules are removed through the iterator so the list can be edited while it is
        // walked. The break stops class checks after the first match for each module.
        Iterator<IPluginModule> it = rongExtension.getPluginModules().iterator();
        while (it.hasNext()) {
            IPluginModule module = it.next();
            for (Class cl : targetClassSet) {
                if (cl.isInstance(module)) {
                    it.remove();
                    break;
                }
            }
        }
    }

    private synchronized void removePlugin(RongExtension rongExtension, Class target) {
        // Wraps a single class in a set so that one removal routine serves both overloads. Both
        // overloads synchronize on this fragment.
        Set<Class> classes = new HashSet<>();
        classes.add(target);
        removePlugin(rongExtension, classes);
    }

    private void isReconnect(Intent intent) {
        String token = null;
        // The token is read from preferences under "TOKEN" plus server id plus user id, falling
        // back to "default". It stays null when the app or server info is unavailable.
        if (SpeechApp.getInstance() != null && ServerInfoManager.getServerInfo() != null) {
            token = SpeechApp.getInstance().getSharedPreferences().getString("TOKEN" + ServerInfoManager.getServerInfo().getServerID() + CMPUserInfoManager.getUserInfo().getUserID(), "default");
        }
        // Only "rong" URIs are handled. For any other scheme, nothing here shows the chat.
        if (intent != null && intent.getData() != null && intent.getData().getScheme().equals("rong")) {
            //通过intent.getData().getQueryParameter("push") 为true，判断是否是push消息
            if (intent.getData().getQueryParameter("push") != null
                    && intent.getData().getQueryParameter("push").equals("true")) {
                // A push-opened chat always reconnects before the chat tab is shown.
                reconnect(token);
            } else {
                // Without a RongIM instance, the client connects first. Otherwise the chat tab is
                // shown at once.
                if (RongIM.getInstance() == null) {
                    reconnect(token);
                } else {
                    enterFragment(mConversationType, mTargetId);
                }
            }
        }
    }

    private void refreshGroupNum() {
        // Reset on each refresh, so only the latest server answer decides it.
        isOutGroup = false;
        if (mConversationType == Conversation.ConversationType.GROUP) {
            com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo oaUserInfo = CMPUserInfoManager.getUserInfo();
            // "0" is sent as the user id when no user is logged in.
            String userId = oaUserInfo != null ? oaUserInfo.getUserID() : "0";
            RongUserInfoUtil.getGroupMemberByGID2(userId, mTargetId, new CMPResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    // The "mc" entry of the member map is parsed as the member count.
                    groupNum = Integer.valueOf(map.get("mc"));
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            // Shows the count in the title. The update is skipped once the
                            // fragment has no activity.
                            titledLinearLayout.refreshDes(7, groupNum);
                        });
                    }
                    // The adapter gets the member map and target only if the chat fragment and its
                    // adapter already exist.
                    if (rongFragment != null && rongFragment.getMessageAdapter() != null) {
                        rongFragment.getMessageAdapter().setMapData(map);
                        rongFragment.getMessageAdapter().setmTargetId(mTargetId);
                    }
                }

                @Override
                public void onError(CMPErrorCode errorCode) {
                    //如果服务端报错-1111，说明当前人不在群中
                    if (errorCode != null && errorCode.getCode() == RongUserInfoUtil.NOT_IN_GROUP) {
                        // When the server says the user is not in the group, the conversation
                        // record and local messages are deleted, a toast is shown and the chat
                        // detail is closed.
                        isOutGroup = true;
                        ConversationInfoDao.getInstance().delete(mTargetId);
                        Rongtest.clearLocalMessageInfo(mTargetId);
                        ToastCommonUtil.showToast(getContext().getString(R.string.rc_info_not_in_group));
                        Rongtest.outChatDetail(getFragment());
                    }
                }
            });
            RongUserInfoUtil.getShowPostNameByGID(mTargetId, new CMPResultCallback<String>() {
                @Override
                public void onSuccess(String postName) {
                    //'0','不显示'
                    if ("0".equals(postName)) {
                        // "0" turns post-name display off for this group, and any other value
                        // turns it on. An error also turns it off.
                        AllowNoticeUtils.setMaps_post(mTargetId, false);
                    } else {
                        AllowNoticeUtils.setMaps_post(mTargetId, true);
                    }
                }

                @Override
                public void onError(CMPErrorCode errorCode) {
                    AllowNoticeUtils.setMaps_post(mTargetId, false);
                }
            });
        } else {
            // A private chat counts as one member, and no server request is made.
            groupNum = 1;
        }
    }


    private void setActionBar() {
        // The title shows the intent's name until a server lookup or a rename notification
        // replaces it.
        mTitle.setText(conversationName);
        if (mConversationType.equals(Conversation.ConversationType.GROUP)) {
            // 准备要添加的是标题图标
            GroupInfo groupInfo = RongUtile.getGroupInfo(mTargetId);
            if (groupInfo != null && groupInfo.getType() == GroupInfo.GroupType.DEPARTMENT) {
                // setCompoundDrawables为TextView或者继承于TextView的控件设置Drawable
                mTitle.setCompoundDrawables(null, null, ConversationAdapter.getDepartmentIcon(getContext()), null);
            }
            // When versionCompare(V_8_2) holds, the department type for this group is also set.
            if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_2)) {
                RongConversationOperat.setDepartmentType(mTargetId);
            }
        }
        detailImgView.setOnClickListener(v -> {

            // The keyboard is hidden before a detail page opens. Failures are swallowed so the
            // page still opens.
            try {
                //取消软键盘
                v.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } catch (Exception i) {

            }
            // Groups open the group info page with the group id and the current user. Private
            // chats open the chat detail page, where the target is passed as both targetId and
            // userId along with the name.
            if (mConversationType.equals(Conversation.ConversationType.GROUP)) {
                Intent intent = new Intent();
                Uri build = Uri.parse("http://uc.v5.cmp/v1.0.0/html/ucGroupInfoPage.html").buildUpon()
                        .appendQueryParameter("targetGroupId", mTargetId)
                        .appendQueryParameter("userId", RongIM.getInstance().getCurrentUserId())
                        .build();
                String localUrl = M3UrlUtile.getM3LocalUrl(build.toString(), 4);
                intent.putExtra("url", localUrl);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Both pages start for a result with request code 100, so their results come back
                // through onActivityResult.
                CMPIntentUtil.startWebViewActivityForResult(getActivity(), this, intent, 100);
            } else {
                Intent intent = new Intent();
                Uri build = Uri.parse("http://uc.v5.cmp/v1.0.0/html/ucChatDetailPage.html").buildUpon()
                        .appendQueryParameter("targetId", mTargetId)
                        .appendQueryParameter("userId", mTargetId)
                        .appendQueryParameter("userName", conversationName)
                        .build();
                String localUrl = M3UrlUtile.getM3LocalUrl(build.toString(), 4);
                intent.putExtra("url", localUrl);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                CMPIntentUtil.startWebViewActivityForResult(getActivity(), this, intent, 100);
            }
        });
        // 处理返回按钮
        titledLinearLayout.getBackLL().setOnClickListener(v -> {
            // The on-screen back button follows the same path as the hardware back key.
            ConversationHolder.this.handlePhysicalBack();
        });
    }

    @Override
    public boolean handlePhysicalBack() {
        // The base class gets first chance, then the chat fragment, for example to close its own
        // panels. Only after that does the screen itself close.
        if (super.handlePhysicalBack()) {
            return true;
        }
        if (currentFragment instanceof RongConversationFragment && ((RongConversationFragment) currentFragment).onBackPressed()) {
            return true;
        }
        // On a pad, the root is told to remove this screen. Elsewhere the host activity finishes.
        if (getActivity() instanceof PadMainActivity) {
            if (getOnRootRemoveNotifier() != null) {
                getOnRootRemoveNotifier().onRemove(0, 0, null);
            }
        } else if (getActivity() != null) {
            getActivity().finish();
        }
        // Always returns true, so the back event never goes past this fragment.
        return true;
    }

    private void reconnect(String token) {
        String prossName = SpeechApp.getCurProcessName(getActivity().getApplicationContext());
        // Connects only in the main process, which is detected by its process name matching the
        // package name.
        if (getActivity().getApplicationInfo().packageName.equals(prossName)) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String s) {
                    // Only a successful connect shows the chat tab, with the fields parsed from
                    // the intent.
                    enterFragment(mConversationType, mTargetId);
                }

                @Override
                public void onError(RongIMClient.ConnectionErrorCode connectionErrorCode) {
                }

                @Override
                public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {

                }
            });
        }
    }

    public final void onEventMainThread(CMPMessageRecallEvent event) {
        RLog.d("ConversationActivity", "CMPMessageRecallEvent");
        // For recalled image messages, the image's remote URI string is appended to the server's
        // removeFile path. The request runs asynchronously and its response is not used.
        Message message = event.getMessage();
        if (message != null && message.getContent() instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) message.getContent();
            String msgImageId = null;
            if (imageMessage.getRemoteUri() != null) {
                msgImageId = imageMessage.getRemoteUri().toString();
            }
            if (msgImageId != null) {
                String url = ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/attachment/removeFile/" + msgImageId;
                OkHttpRequestUtil.getAsync(url, new ICMPHttpResponseHandler() {
                    @Override
                    public void onFailure(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(Response response) {

                    }
                });
            }
        }
    }

    public final void onEventMainThread(Event.MessageDeleteEvent event) {
        RLog.d("ConversationActivity", "deleteEvent");
        // After a delete, the conversation's single latest remaining message is fetched and passed
        // to RongDataSourceProvide.addRongMessage. If nothing is left, nothing is passed.
        RongIMClient.getInstance().getLatestMessages(mConversationType, mTargetId, 1, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                if (messages != null && messages.size() > 0) {
                    RongDataSourceProvide.addRongMessage(messages.get(0), 0);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    @Override
    public void onReceived(Message message) {
        // Notifications are handled only for this screen's target.
        if (mTargetId != null && mTargetId.equals(message.getTargetId())) {
            if (message.getContent() instanceof GroupNotificationMessage) {
                GroupNotificationMessage content = (GroupNotificationMessage) message.getContent();
                String operation = content.getOperation();
                // A rename reads the new group name from the notification's JSON extra. Malformed
                // extra stops handling without changing the title.
                if ("Rename".equals(operation)) {
                    GroupNotificationMessageExtra messageData = null;
                    try {
                        // If the extra parses to null, the call on messageData throws.
                        messageData = GsonUtil.fromJson(content.getExtra(), GroupNotificationMessageExtra.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    conversationName = messageData.getGroupName();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mTitle != null) {
                                mTitle.setText(conversationName);
                            }

                        }
                    });
                }
                // Any membership change refreshes the member count and re-checks whether the
                // current user is still in the group.
                if ("Kicked".equals(operation) || "Quit".equals(operation)
                        || "Add".equals(operation)) {//踢出群聊 || 退出群聊 || 加入群聊
                    refreshGroupNum();
                }
            }
        }
    }

    @Override
    public LifecycleFragment.FakeStatusHolder getFakeStatus() {
        // Returns null until onCreateView binds the title layout.
        return titledLinearLayout == null ? null : titledLinearLayout.getFakeStatusBar();
    }

    @Override
    public String getScreenShotPageTitle() {
        // Screenshots are titled with the text currently shown in the title bar.
        return titledLinearLayout.getTitleTv().getText().toString();
    }

    public static String trimRight(String src) {
        // Trailing characters up to and including space (code 32), such as tabs and newlines, are
        // cut, while leading ones are kept. null and "" are returned unchanged.
        if (src != null && src.length() >= 1) {
            char[] val = src.toCharArray();
            int len = val.length;
            while (true) {
                // Worked example: "hi \n" has len 4, and the loop drops '\n' then ' ' to stop at
                // len 2, giving "hi". All-blank input such as "  " ends at len 0, and substring(0,
                // 0) gives "".
                if (len > 0 && val[len - 1] <= 32) {
                    --len;
                } else {
                    // When nothing was trimmed, len equals the length and the substring copies the
                    // same text.
                    if (len > 0 || len < val.length) {
                        src = src.substring(0, len);
                    }
                    break;
                }
            }
        }
        return src;
    }

    public RongConversationFragment getFragment() {
        // Null until the chat tab has been built at least once.
        return rongFragment;
    }

    public String getConversationName() {
        return conversationName;
    }

    final void hideKeyBoard(View v) {
        // Hides the soft keyboard attached to the given view's window.
        InputMethodManager imm = ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private class MySendMessageListener implements RongIM.OnSendMessageListener {
        public MySendMessageListener() {
        }

        @Override
        public Message onSend(Message message) {
            // Before each send, sender and recipient details are attached to the message through
            // RongUtile.setMessageExp. If no user is logged in, null is returned instead of the
            // message.
            if (message != null) {
                Map<String, String> map = new HashMap<>();
                com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo userInfo = CMPUserInfoManager.getUserInfo();
                if (userInfo != null) {
                    map.put("userId", userInfo.getUserID());
                    map.put("userName", userInfo.getUserName());
                    // While forwarding, the recipient comes from ContactForwardUtil instead of
                    // this conversation.
                    if (ContactForwardUtil.getInstance().isForward()) {
                        map.put("toId", ContactForwardUtil.getInstance().getmTargetId());
                        map.put("toName", ContactForwardUtil.getInstance().getmTitle());
                    } else {
                        map.put("toId", mTargetId);
                        if (mConversationType.equals(Conversation.ConversationType.PRIVATE)) {
                            map.put("toName", conversationName);
                        } else {
                            map.put("toName", conversationName);
                        }
                    }
                    // The current time in milliseconds serves as msgId, so two sends in the same
                    // millisecond share one.
                    map.put("msgId", "" + System.currentTimeMillis());
                    map.put("from_c", "android");

                    // For quotes, the quoted message's six fields are copied from the message's
                    // own extra. If it has none, the pending extra held by QuoteManager is used.
                    // optString gives "" for missing keys.
                    if (message.getContent() instanceof QuoteMessage) {
                        if (!TextUtils.isEmpty((((QuoteMessage) message.getContent()).getExtra()))) {
                            String extra = ((QuoteMessage) message.getContent()).getExtra();
                            try {
                                JSONObject jsonObject = new JSONObject(extra);
                                map.put("messageUId", jsonObject.optString("messageUId"));
                                map.put("messageType", jsonObject.optString("messageType"));
                                map.put("messageId", jsonObject.optString("messageId"));
                                map.put("content", jsonObject.optString("content"));
                                map.put("name", jsonObject.optString("name"));
                                map.put("mentionedInfo", jsonObject.optString("mentionedInfo"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // If QuoteManager has no extra, the JSON constructor throws, the
                            // exception is caught and the fields are left out.
                            String extra = QuoteManager.getInstance().getmExtra();
                            try {
                                JSONObject jsonObject = new JSONObject(extra);
                                map.put("messageUId", jsonObject.optString("messageUId"));
                                map.put("messageType", jsonObject.optString("messageType"));
                                map.put("messageId", jsonObject.optString("messageId"));
                                map.put("content", jsonObject.optString("content"));
                                map.put("name", jsonObject.optString("name"));
                                map.put("mentionedInfo", jsonObject.optString("mentionedInfo"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (message.getContent() instanceof TextMessage) {
                        TextMessage textMessage = (TextMessage) message.getContent();
                        // Text messages go out with trailing whitespace removed, for example "ok
                        // " is sent as "ok".
                        textMessage.setContent(trimRight(textMessage.getContent()));
                    }
                    RongUtile.setMessageExp(message, map);
                } else {
                    // With no logged-in user, the message is dropped before sending.
                    message = null;
                }
            }
            return message;
        }

        @Override
        public boolean onSent(Message message, RongIM.SentMessageErrorCode errorCode) {

            // Only successful sends are recorded, and failed ones are ignored.
            if (null == errorCode) {
                //已读回执消息不加入本地消息
                if (message.getContent() instanceof CMPReadedMessage) {
                    // Read-receipt messages are not added to local message data. The method
                    // returns false in every case.
                    return false;
                }
                RongDataSourceProvide.addRongMessage(message, 0);
            }
            return false;
        }
    }

    private class MyConversationBehaviorListener implements RongIM.ConversationBehaviorListener {

        private Activity activity;

        public MyConversationBehaviorListener(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo
                userInfo) {
            // The portrait opens the person's page. Chat is enabled there only from a group, since
            // a private chat is already open with them.
            boolean enableChat = Conversation.ConversationType.GROUP == conversationType;
            Intent intent = new Intent();
            // The page URL is converted with getM3LocalUrl and opened as an H5 web view. The click
            // is consumed.
            String url = "http://my.m3.cmp/v/layout/my-person.html?page=search-next&id=" + userInfo.getUserId() + "&from=contacts&enableChat=" + enableChat;
            String m3LocalUrl = M3UrlUtile.getM3LocalUrl(url, 4);
            intent.putExtra("isH5", true);
            intent.putExtra("url", m3LocalUrl);
            CMPIntentUtil.startWebViewActivity(activity, ConversationHolder.this, intent);
            return true;
        }

        @Override
        public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, io.rong.imlib.model.UserInfo userInfo) {
            return false;
        }

        @Override
        public boolean onMessageClick(Context context, View view, Message message) {

            if (message.getContent() instanceof FileMessage) {
                // Until isLoadAuth is true, a file tap shows only a permission dialog and the tap
                // is consumed.
                if (!isLoadAuth) {
                    CMPDialogEntity entity = new CMPDialogEntity();
                    entity.setTitle(getString(cn.jzvd.R.string.zx_promiss_tip));
                    entity.setMessage(getString(cn.jzvd.R.string.zx_load_promiss));
                    CMPDialogUtile.showAlertView(activity, entity, new CMPDialogUtil.DilagOnClickButton() {
                                @Override
                                public void buttonOnClick(Dialog dialog, int index) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    return true;
                }

                // The per-conversation receive setting is written into FileMessageItemProvider's
                // static fields. Returning false lets the default file handling read them. When
                // files cannot be received, the activity is passed along with the flag.
                boolean canReceiveFile = ZhixinConfigUtile.getCanReceiveFile(mConversationType, message.getTargetId());
                if (canReceiveFile) {
                    FileMessageItemProvider.isCanOpen = true;
                    FileMessageItemProvider.activity = null;
                } else {
                    FileMessageItemProvider.isCanOpen = false;
                    FileMessageItemProvider.activity = activity;
                }
                return false;
            } else if (message.getContent() instanceof ImageMessage) {
                // Images open in the picture pager through an action restricted to this app's
                // package, and the tap is consumed.
                Intent intent = new Intent("io.rong.imkit.intent.action.picturepagerview2");
                intent.setPackage(view.getContext().getPackageName());
                intent.putExtra("message", message);
                view.getContext().startActivity(intent);
                return true;
            }
            // Every other message type falls back to RongIM's default click handling.
            return false;
        }

        @Override
        public boolean onMessageLinkClick(Context context, String s) {
            return false;
        }

        @Override
        public boolean onMessageLongClick(Context context, View view, Message message) {
            return false;
        }
    }

}

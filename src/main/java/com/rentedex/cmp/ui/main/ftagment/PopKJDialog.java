/*
 * Shows a quick-action popup with a grid of "create" shortcuts. On servers at version 8.0 or later
 * it also shows a top row of tool shortcuts in a RecyclerView. Both lists are built from server
 * app-permission checks and the channel. A tap on an entry opens the scanner, hands the entry to
 * PadMainActivity, opens a web view with the entry's url, starts a meeting or starts screen
 * display, and then dismisses the dialog. The close button and back key run a staggered exit: a
 * Timer fades grid children out from last to first, a main-thread Handler dismisses after a
 * computed total time, and the close icon fades out meanwhile. The shared counter aniCount makes
 * isQuiting() true while any item animation runs, and click handlers use it to ignore taps during
 * that time.
 */
package com.rentedex.cmp.ui.main.ftagment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import channel.other.tool.ChannelUtil;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.CMPStatusBarUtiles;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.view.ordereddialog.OrderedDialog;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_screendisplay.ScreenDisplayUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.utils.QRCodeUtil;
import com.rentedex.cmp.manager.app.ServerAppInfoManager;
import com.rentedex.cmp.plugins.barcode.HmsScanActivity;
import com.rentedex.cmp.ui.main.PadMainActivity;
import com.rentedex.cmp.ui.main.adapter.GridSpacingItemDecoration;
import com.rentedex.cmp.ui.main.adapter.KJDataAdapter;
import com.rentedex.cmp.ui.main.adapter.RVTOPKJAdapter;
import com.rentedex.cmp.utiles.ZhixinUtile;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;
import com.rentedex.meeting.InstantMeetingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The whole view tree, both lists and their click handling are set up in the constructor. show()
 * adds the fade-in of the close icon and the back-key handling.
 */
public class PopKJDialog extends OrderedDialog implements View.OnClickListener{
    private GridView gvContent;
    /**
     * Built once by getKJList in the constructor. GridView positions index straight into this list
     * in onItemClick.
     */
    private List<KjEntity> kjEntityList;
    private ImageView imgClose;

    private RecyclerView mRecyclerView;
    private RVTOPKJAdapter mAdapter;
    /**
     * Kept so initTopRecycleView can remove the previous decoration first. That method can run
     * twice, once for the channel and once from the meeting callback, and without the removal the
     * spacing would stack.
     */
    private RecyclerView.ItemDecoration mTopDecoration;
    /**
     * 是否可开新会议
     */
    private boolean isOldOpen = false;

    /**
     * Created lazily on the context's main looper by showQuitAnimationAndDismiss and reused on
     * later calls.
     */
    Handler mainHandler;
    /**
     * setOwnerActivity must come first because inflation, getKJList and the click handlers all
     * call getOwnerActivity(). findViewById for the RecyclerView only works after setContentView.
     */
    public PopKJDialog(Activity context) {
        super(context, R.style.style_gesture_dialog);
        setOwnerActivity(context);
        View layout=getOwnerActivity().getLayoutInflater().inflate(R.layout.dialog_kj,null);
        gvContent = layout.findViewById(R.id.gv_kj_content);

        imgClose = layout.findViewById(R.id.img_kuaijie_close);
        imgClose.setOnClickListener(this);

        kjEntityList = getKJList();
        KJDataAdapter myAdapter = new KJDataAdapter(getOwnerActivity(),kjEntityList);
        GridLayoutAnimationController gridController = new GridLayoutAnimationController(getContext(), null);
        initAnimation(gridController);
        // A grid with one or two entries is narrowed to fit: width is 40dp per gap, plus 70dp per
        // item, plus 3dp of border. For two items that is 40*1 + 140 + 3 = 183dp; for one item it
        // is 73dp. An empty list or three or more items keep the layout's own column settings.
        if( kjEntityList != null && kjEntityList.size() > 0 && kjEntityList.size() < 3)
        {
            gvContent.setNumColumns(kjEntityList.size());
            gvContent.getLayoutParams().width = DisplayUtil.dip2px(40 * (kjEntityList.size() - 1 ) + (kjEntityList.size() * 70) + 3);//3为边框
        }
        gvContent.setLayoutAnimation(gridController);
        gvContent.setAdapter(myAdapter);
        gvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while item exit animations are running, so nothing is launched
                // while the dialog is fading out.
                if (isQuiting())
                {
                    return;
                }
                KjEntity entity = kjEntityList.get(position);
                // The scan entry passes its stored url and the listed request arguments to
                // HmsScanActivity. overridePendingTransition(0, 0) turns off the activity
                // transition.
                if (entity.getAppID().equals("scanapp")) {
                    String url = entity.getUrl();
                    HmsScanActivity.openHmsScan(getOwnerActivity(), url, 1025, null, 1000);
                    getOwnerActivity().overridePendingTransition(0, 0);
                    dismiss();
                    return;
                }

                // For the chat entry "55", the flow continues only when checkUcCanUse returns
                // true. Otherwise it returns without dismissing, so the dialog stays open.
                if (entity.getAppID().equals("55") && !ZhixinUtile.checkUcCanUse(getOwnerActivity())) {
                    return;
                }
                // An entry with a null url launches nothing but still reaches the dismiss below.
                if (entity.getUrl() != null) {
                    //判断如果在平板主页，则触发平板跳转方法
                    if (!(getOwnerActivity() instanceof PadMainActivity) || !((PadMainActivity)getOwnerActivity()).kjClickThrow(entity)) {
                        String url = entity.getUrl();
                        Intent intent = new Intent();
                        intent.putExtra("url", url);
                        //新建弹层打开的，默认打开界面为进入第一个界面时，直接清空平板端编辑缓存
                        intent.putExtra("clearDetailPad",true);
                        CMPIntentUtil.startWebViewActivity(getOwnerActivity(), null, intent);
                        getOwnerActivity().overridePendingTransition(0, 0);
                    }
                }
                dismiss();
            }
        });

        // A tap on the root layout, anywhere not taken by a child, dismisses at once, with no exit
        // animation.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setContentView(layout);
        // The top row exists only when versionCompare reports 8.0 or later. Below that version,
        // getKJList puts the scan and chat entries into the grid instead.
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0)) {
            mRecyclerView = findViewById(R.id.rv_dialog_kj);
            getTopKJListPro(context);
        }
    }

    /**
     * Fades the close icon in over 300 ms and sets the status bar color before showing. The key
     * listener is installed again on every call to show.
     */
    @Override
    public void show() {
        //打开窗口时显示关闭按钮动画
        setImgCloseAnimation(true,300);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Only the ACTION_DOWN of the back key is consumed, and it is consumed even during
                // an exit animation, so a second press cannot start another exit. Every other key
                // event returns false and goes to the default handling.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    //如果点击了返回键，且不在动画执行期间，执行关闭动画并销毁Dialog
                    if (!isQuiting()){
                        showQuitAnimationAndDismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        CMPStatusBarUtiles.setStatusBarBackgroundColor(this, R.color.white_bg1);
        super.show();
    }

    /**
     * 初始化GridView动画效果
     */
    private void initAnimation(GridLayoutAnimationController gridController) {
        // Each item starts 5% of the item animation's duration later per column and per row, going
        // top to bottom. The overshoot interpolator makes each item swing past its end state,
        // while the linear controller interpolator spreads the start delays evenly.
        gridController.setColumnDelay(0.05f);
        gridController.setRowDelay(0.05f);
        gridController.setDirection(GridLayoutAnimationController.DIRECTION_TOP_TO_BOTTOM);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.grid_animation);
        animation.setInterpolator(new OvershootInterpolator());
        gridController.setAnimation(animation);
        gridController.setInterpolator(new LinearInterpolator());
    }



    /**
     * 设置右上角关闭按钮显示与隐藏的动画
     * @param showAniamtion 显示/隐藏
     */
    private void setImgCloseAnimation(final boolean showAniamtion,long time) {
        // Both branches below build a plain AlphaAnimation, so the view returns to its original
        // alpha when the animation ends.
        if (imgClose == null ) return ;
        Animation animation;
        if (showAniamtion) {
            animation = new AlphaAnimation(0,1);
        }else {
            animation = new AlphaAnimation(1,0);
        }
        // The view keeps no alpha after a view animation ends, so the hide case sets it INVISIBLE
        // on end; otherwise the icon would reappear.
        animation.setDuration(time);
        //隐藏关闭按钮动画时，在隐藏后把View设置为不可见
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!showAniamtion) {
                    imgClose.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        imgClose.startAnimation(animation);
    }

    /**
     * Every close path in this class ends here. The delayed runnable from
     * showQuitAnimationAndDismiss can call it after another path has already dismissed the dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        // The button starts the exit only when no item exit animation is already running.
        if(view.getId() == R.id.img_kuaijie_close && !isQuiting()){
            showQuitAnimationAndDismiss();
        }
    }

    /**
     * 值不为0时说明GridView中item的移除动画执行中
     */
    private boolean isQuiting(){
        // aniCount goes up in each item animation's onAnimationStart and down in its
        // onAnimationEnd, so it is nonzero while any item is mid-animation.
        return aniCount != 0;
    }
    int aniCount = 0;
    /**
     * Index of the next grid child for the Timer to animate. It counts down from the last child to
     * 0.
     */
    int aniPos;

    /**
     * 先执行GridView中item移除动画，item移除完成后执行关闭按钮隐藏动画，全部执行完成后Dialog消失
     */
    private void showQuitAnimationAndDismiss(){
        // Dismisses at once when there is no context or grid, the grid has no children, or an exit
        // is already running.
        if (getContext() == null || gvContent == null || gvContent.getChildCount() == 0 || aniCount != 0){
            //无法执行移除动画时，直接退出Dialog
            dismiss();
            return;
        }
        // 15 ms between the starts of successive item animations, and a 300 ms base for the close
        // icon.
        final int DURATION_ITEM_QUIT = 15, DURATION_IMGBTN_QUIT = 300;
        aniPos = gvContent.getChildCount() - 1;
        final Timer timer = new Timer();
        // Timer tasks run on a background thread, so showItemQuitAnimation moves startAnimation
        // onto the UI thread. The first run has no delay, and the timer cancels itself after child
        // 0 has been handled.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //使用Timer每隔一段时间执行一个item的移除动画，从最后一个item开始
                showItemQuitAnimation(gvContent.getChildAt(aniPos));
                aniPos--;
                if (aniPos < 0){
                    timer.cancel();
                }
            }
        },0, DURATION_ITEM_QUIT);
        //item移除的动画的总时长加上关闭按钮消失的时长，再留出50毫秒余量，为整个Dialog消失的时长
        long totalTimeLong = (gvContent.getChildCount() - 1) * DURATION_ITEM_QUIT + DURATION_IMGBTN_QUIT + 50;
        if (mainHandler == null){
            mainHandler = new Handler(getContext().getMainLooper());
        }
        // postDelayed returns false when the message cannot be queued. In that case the dialog is
        // dismissed immediately.
        boolean postDelayed = mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, totalTimeLong);
        if (!postDelayed){
            dismiss();
        }
        // The close icon fades over half the total time, 227 ms in the 8-child example because of
        // long division, and ends INVISIBLE.
        setImgCloseAnimation(false,totalTimeLong/2);
    }

    /**
     * 单个Item的移除动画
     */
    private void showItemQuitAnimation(final View item){
        // getChildAt returns null for an index out of range, so a missing child is skipped.
        if (getContext() == null || item == null){
            return;
        }
        // A fresh Animation is loaded for each item so each listener holds its own item.
        final Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.grid_quit_animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                aniCount++;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the item for good after its animation ends, then releases its share of
                // aniCount.
                item.setVisibility(View.INVISIBLE);
                aniCount--;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Without an owner activity the animation never starts, so aniCount is never raised for
        // this item.
        if (getOwnerActivity() == null){
            return;
        }
        getOwnerActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                item.startAnimation(animation);
            }
        });
    }

    /**
     * On the Sc channel, the top row is first built without the meeting entry. The instant-meeting
     * check then rebuilds it on the UI thread, adding the meeting entry when the callback reports
     * true.
     */
    private void getTopKJListPro(final Activity context) {
        if (ChannelUtil.getBaseInterface().isScChannel()) {
            initTopRecycleView(context, getTopKJList(false));
        }
        isOldOpen = InstantMeetingUtil.isOpenTXMeeting(new InstantMeetingUtil.OpenInstantMeetingCall() {
            @Override
            public void call(final boolean isOpen) {
                getOwnerActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<KjEntity> topList = getTopKJList(isOpen);
                        initTopRecycleView(context, topList);
                    }
                });
            }
        });
    }

    /**
     * Exactly three entries give three columns with 30dp spacing. Any other count, including 0, 1,
     * 2 or 4, gives two columns with 36dp spacing; for example, scan, chat, meeting and screen
     * display lay out as a 2x2 grid. Each call replaces the layout manager, the decoration and the
     * adapter.
     */
    private void initTopRecycleView(final Activity context, final List<KjEntity> topList) {
        if (mTopDecoration != null) {
            mRecyclerView.removeItemDecoration(mTopDecoration);
        }
        if (topList.size() == 3) {
            mRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            mTopDecoration = new GridSpacingItemDecoration(3, DisplayUtil.dip2px(30.0f), DisplayUtil.dip2px(12.0f), true);
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            mTopDecoration = new GridSpacingItemDecoration(2, DisplayUtil.dip2px(36.0f), DisplayUtil.dip2px(12.0f), true);
        }
        mRecyclerView.addItemDecoration(mTopDecoration);
        //设置固定大小推荐
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new RVTOPKJAdapter(context, topList, new RVTOPKJAdapter.ClickCall() {
            @Override
            public void call(int position) {
                if (isQuiting()) {
                    return;
                }
                // topList is the list passed to this call, so positions match the adapter built
                // with it.
                KjEntity entity = topList.get(position);
                // Top-row scan entries store no url, so the scan url comes from QRCodeUtil.
                if (entity.getAppID().equals("scanapp")) {
                    HmsScanActivity.openHmsScan(getOwnerActivity(), QRCodeUtil.getScanUrl(), 1025, null, 1000);
                    getOwnerActivity().overridePendingTransition(0, 0);
                    dismiss();
                } else if (entity.getAppID().equals("TIMELYMEETING")) {
                    // The dialog is dismissed before the meeting is created with the activity
                    // context.
                    dismiss();
                    InstantMeetingUtil.createTXInstantMeeting(context);
                } else if (entity.getAppID().equals("M3CHAT")){

                    //跳转到IM：UC类型为local时，跳群组列表；否则跳1V1会话列表
                    KjEntity ucChatEntity = new KjEntity();
                    // This builds the same chat entity that getKJList makes for "55", so the pad
                    // activity and the web view receive the same shape of entry from both lists.
                    ucChatEntity.setId(4);
                    ucChatEntity.setAppID("55");
                    ucChatEntity.setIcon(R.drawable.ic_kj_uc);
                    ucChatEntity.setBgColor(Color.parseColor("#58C195"));
                    ucChatEntity.setHasPermiss(true);
                    ucChatEntity.setSort(4);
                    // The constant is the receiver of equals, so a null ucType takes the
                    // one-to-one chat branch.
                    if ("local".equals(CMPUserInfoManager.getUcType())){
                        ucChatEntity.setName(getOwnerActivity().getString(R.string.groupchat));
                        ucChatEntity.setUrl(M3UrlUtile.getM3LocalUrl("http://uc.v5.cmp/v1.0.0/html/ucGroupList.html",2));
                    }else {
                        ucChatEntity.setName(getOwnerActivity().getString(R.string.chat));
                        ucChatEntity.setUrl(M3UrlUtile.getM3LocalUrl("http://uc.v5.cmp/v1.0.0/html/ucStartChatPage.html",2));
                    }
                    //这里也判断在平板主页时是否需要拦截点击事件，执行平板下点击操作
                    if (!(getOwnerActivity() instanceof PadMainActivity) || !((PadMainActivity)getOwnerActivity()).kjClickThrow(ucChatEntity)){
                        String url =  ucChatEntity.getUrl();
                        Intent intent = new Intent();
                        intent.putExtra("url",url);
                        //新建弹层打开的，默认打开界面为进入第一个界面时，直接清空平板端编辑缓存
                        intent.putExtra("clearDetailPad",true);
                        CMPIntentUtil.startWebViewActivity(getOwnerActivity(),null, intent);
                        getOwnerActivity().overridePendingTransition(0, 0);

                    }
                    dismiss();
                }else if (entity.getAppID().equals("screenDisplay")) {
                    ScreenDisplayUtil.startScreenDisplay(getContext());
                    dismiss();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     *  是否添加即时会议
     * @param isAdd 是否添加
     */
    private List<KjEntity> getTopKJList(boolean isAdd) {
        List<KjEntity> topList = new ArrayList<>();
        if (ServerAppInfoManager.hasPermissionsByAppKey("scanner")) {
            KjEntity entity = new KjEntity();
            entity.setId(1);
            entity.setAppID("scanapp");
            entity.setIcon(R.drawable.kj_scan);
            // The eight-digit form puts alpha first, so an alpha of 00 makes parseColor return a
            // fully transparent color.
            entity.setBgColor(Color.parseColor("#00297FFB"));
            entity.setHasPermiss(true);
            entity.setName(getOwnerActivity().getString(R.string.scan));
            entity.setSort(1);
            topList.add(entity);
        }
        if (ServerAppInfoManager.hasPermissionsByAppKey("uc")) {
            KjEntity entity = new KjEntity();
            entity.setId(2);
            entity.setAppID("M3CHAT");
            entity.setIcon(R.drawable.kj_chat);
            entity.setBgColor(Color.parseColor("#00297FFB"));
            entity.setHasPermiss(true);
            entity.setName(getOwnerActivity().getString(R.string.chat));
            entity.setSort(2);
            topList.add(entity);
        }
        if (isAdd) {
            KjEntity entity = new KjEntity();
            entity.setId(3);
            entity.setAppID("TIMELYMEETING");
            entity.setIcon(R.drawable.kj_instant_meeting);
            entity.setBgColor(Color.parseColor("#00297FFB"));
            entity.setHasPermiss(true);
            entity.setName(getOwnerActivity().getString(R.string.quick_meeting));
            entity.setSort(3);
            topList.add(entity);
        }
        //无线投屏
        if (ServerAppInfoManager.hasPermissionsByAppKey("screenDisplay")) {
            KjEntity entity = new KjEntity();
            entity.setId(4);
            entity.setAppID("screenDisplay");
            entity.setIcon(R.drawable.kj_screendisplay);
            entity.setBgColor(Color.parseColor("#00297FFB"));
            entity.setHasPermiss(true);
            entity.setName(getOwnerActivity().getString(R.string.wireless_screendisplay));
            entity.setSort(4);
            topList.add(entity);
        }
        return topList;
    }

    /**
     * 更新创建列表
     */
    private List<KjEntity> getKJList() {
        List<KjEntity> kjList = new ArrayList<>();
        //该渠道下只提供新建会议
        if (ChannelUtil.getBaseInterface().isScChannel()) {
            if (ServerAppInfoManager.hasPermissionsByAppKey("createMeeting")) {
                KjEntity entity = new KjEntity();
                entity.setId(5);
                entity.setAppID("6");
                // The appID is concatenated into the string, so appID "6" gives {appId:6,openApi:
                // 'appCreatePage',params:{}}.
                entity.setThroughParam("{appId:" + entity.getAppID() + ",openApi: 'appCreatePage',params:{}}");
                entity.setIcon(R.drawable.ic_kj_meet);
                entity.setBgColor(Color.parseColor("#297FFB"));
                entity.setHasPermiss(true);
                entity.setName(getOwnerActivity().getString(R.string.newmeeting));
                entity.setSort(5);
                entity.setUrl(M3UrlUtile.getM3LocalUrl("http://meeting.v5.cmp/v1.0.0/html/meetingCreate.html",2));
                kjList.add(entity);
            }
            return kjList;
        }
        if (ServerAppInfoManager.hasPermissionsByAppKey("newcoll")) {
            KjEntity entity = new KjEntity();
            entity.setId(1);
            entity.setAppID("1");
            entity.setThroughParam("{appId:" + entity.getAppID() + ",openApi: 'appCreatePage',params:{createType: 'freeColl'}}");
            entity.setIcon(R.drawable.ic_kj_xt);
            entity.setBgColor(Color.parseColor("#297FFB"));
            entity.setHasPermiss(true);
            entity.setName(getOwnerActivity().getString(R.string.collaboration));
            entity.setSort(1);
            entity.setUrl(M3UrlUtile.getM3LocalUrl("http://collaboration.v5.cmp/v1.0.0/html/newCollaboration.html",2));
            kjList.add(entity);
        }

        if (ServerAppInfoManager.hasPermissionsByAppKey("newpage")) {
            KjEntity entity = new KjEntity();
            entity.setId(2);
            // Shares appID "1" with the collaboration entry. Click handling keys on appID, so the
            // two differ only by url and the text in throughParam.
            entity.setAppID("1");
            entity.setThroughParam("{appId:" + entity.getAppID() + ",openApi: 'appCreatePage',params:{createType: 'template'}}");
            entity.setIcon(R.drawable.ic_kj_bd);
            entity.setBgColor(Color.parseColor("#3AADFB"));
            entity.setHasPermiss(true);
            entity.setName(getOwnerActivity().getString(R.string.form));
            entity.setSort(2);
            entity.setUrl(M3UrlUtile.getM3LocalUrl("http://collaboration.v5.cmp/v1.0.0/html/templateIndex.html",2));
            kjList.add(entity);
        }

        //8.0以下版本，扫一扫和即时通讯放在这个列表中
        if (!ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0)) {
            //扫一扫
            if (ServerAppInfoManager.hasPermissionsByAppKey("scanner")) {
                KjEntity entity = new KjEntity();
                entity.setId(3);
                entity.setAppID("scanapp");
                entity.setIcon(R.drawable.ic_kj_scan);
                entity.setBgColor(Color.parseColor("#FFC500"));
                entity.setHasPermiss(true);
                entity.setName(getOwnerActivity().getString(R.string.scan));
                entity.setSort(3);
                // onItemClick passes this stored url to HmsScanActivity.
                entity.setUrl(QRCodeUtil.getScanUrl());
                kjList.add(entity);
            }
            //web版 M3UC
            if (ServerAppInfoManager.hasPermissionsByAppKey("uc")) {
                KjEntity entity = new KjEntity();
                entity.setId(4);
                entity.setAppID("55");
                entity.setIcon(R.drawable.ic_kj_uc);
                entity.setBgColor(Color.parseColor("#58C195"));
                entity.setHasPermiss(true);
                entity.setSort(4);
                // A ucType of "local" opens the group list; any other value, including null, opens
                // the start-chat page.
                if ("local".equals(CMPUserInfoManager.getUcType())){
                    entity.setName(getOwnerActivity().getString(R.string.groupchat));
                    entity.setUrl(M3UrlUtile.getM3LocalUrl("http://uc.v5.cmp/v1.0.0/html/ucGroupList.html",2));
                }else {
                    entity.setName(getOwnerActivity().getString(R.string.chat));
                    entity.setUrl(M3UrlUtile.getM3LocalUrl("http://uc.v5.cmp/v1.0.0/html/ucStartChatPage.html",2));
                }
                kjList.add(entity);
            }
        }
        //新建会议
        if (ServerAppInfoManager.hasPermissionsByAppKey("createMeeting")) {
            KjEntity entity = new KjEntity();
            entity.setId(5);
            entity.setAppID("6");
            entity.setThroughParam("{appId:" + entity.getAppID() + ",openApi: 'appCreatePage',params:{}}");
            entity.setIcon(R.drawable.ic_kj_meet);
            entity.setBgColor(Color.parseColor("#297FFB"));
            entity.setHasPermiss(true);
            entity.setName(getOwnerActivity().getString(R.string.newmeeting));
            entity.setSort(5);
            entity.setUrl(M3UrlUtile.getM3LocalUrl("http://meeting.v5.cmp/v1.0.0/html/meetingCreate.html",2));
            kjList.add(entity);
        }
        //新建任务
        if (ServerAppInfoManager.hasPermissionsByAppKey("createTask")) {
            KjEntity entity = new KjEntity();
            entity.setId(6);
            entity.setAppID("30");
            entity.setThroughParam("{appId:" + entity.getAppID() + ",openApi: 'appCreatePage',params:{}}");
            entity.setIcon(R.drawable.ic_kj_task);
            entity.setBgColor(Color.parseColor("#3AADFB"));
            entity.setHasPermiss(true);
            entity.setName(getOwnerActivity().getString(R.string.newtask));
            entity.setSort(6);
            entity.setUrl(M3UrlUtile.getM3LocalUrl("http://taskmanage.v5.cmp/v/html/taskEditor.html",2));
            kjList.add(entity);
        }
        //新建日程
        if(ServerAppInfoManager.hasPermissionsByAppKey("kj_calendar")){
            KjEntity entity = new KjEntity();
            entity.setId(7);
            entity.setAppID("11");
            entity.setThroughParam("{appId:" + entity.getAppID() + ",openApi: 'appCreatePage',params:{}}");
            entity.setIcon(R.drawable.ic_kj_schedule);
            entity.setBgColor(Color.parseColor("#58C195"));
            entity.setHasPermiss(true);
            entity.setName(getOwnerActivity().getString(R.string.create_schedule));
            entity.setSort(7);
            entity.setUrl(M3UrlUtile.getM3LocalUrl("http://calendar.v5.cmp/v1.0.0/html/newCalEvent.html",2));
            kjList.add(entity);
        }
        //新建签到
        if(ServerAppInfoManager.hasPermissionsByAppKey("kj_attendance")){
            KjEntity entity = new KjEntity();
            entity.setId(8);
            entity.setAppID("36");
            entity.setThroughParam("{appId:" + entity.getAppID() + ",openApi: 'appCreatePage',params:{}}");
            entity.setIcon(R.drawable.ic_kj_sign);
            entity.setBgColor(Color.parseColor("#3AADFB"));
            entity.setHasPermiss(true);
            entity.setName(getOwnerActivity().getString(R.string.app_string_attendance));
            entity.setSort(8);
            entity.setUrl(M3UrlUtile.getM3LocalUrl("http://attendance.v5.cmp/v1.0.0/html/attendanceIndex.html",2));
            kjList.add(entity);
        }
        return kjList;
    }

    /**
     * Mutable holder for one shortcut. Click handlers branch on appID and never on id; id 4 means
     * chat in getKJList and screen display in getTopKJList.
     */
    public static class KjEntity{
        private int id;//唯一标记
        private String name;//名称
        private int bgColor;//背景色
        private int icon;//图标
        private int sort;//排序
        private boolean hasPermiss;//权限
        // 直接打开webview地址
        private String url;

        /**
         * The click handlers call equals on this value, so every entity shown must have it set.
         * Every builder in this class sets it.
         */
        private String appID;

        /**
         * Set for the create entries and read by no code in this class.
         */
        private String throughParam;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getBgColor() {
            return bgColor;
        }

        public void setBgColor(int bgColor) {
            this.bgColor = bgColor;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public int getSort() {
            return sort;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public boolean isHasPermiss() {
            return hasPermiss;
        }

        public void setHasPermiss(boolean hasPermiss) {
            this.hasPermiss = hasPermiss;
        }

        public String getAppID() {
            return appID;
        }

        public void setAppID(String appID) {
            this.appID = appID;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String mURL) {
            url = mURL;
        }

        public String getThroughParam() {
            return throughParam;
        }

        public void setThroughParam(String throughParam) {
            this.throughParam = throughParam;
        }
    }
}

/*
 * Shows one bottom-bar tab as a web page. A BarInfo entry picks the app to load, and an extra icon
 * that opens the app list sits either in the title bar or floating over the page. refresh waits
 * until the tab is visible, then reallyLoad polls on the main thread. Once the web view is ready,
 * getRealUrl resolves the address, history is cleared and the page loads with isroot=true.
 * onMessage reacts to page start and finish, icon tint and navigation requests from the web layer.
 * barInfo survives state saves as JSON, while loadUrl and the blacklist cache are cleared by reSet
 * and refresh.
 */
package com.rentedex.cmp.ui.main.ftagment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import channel.other.tool.ChannelUtil;

import com.bumptech.glide.Glide;
import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.extentions.RxJavaKt;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.utils.FileUtils;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LoadLogUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.common.utils.UrlUtils;
import com.rentedex.cmp.libCommonTitle.TitledLinearLayout;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.entity.BarInfo;
import com.rentedex.cmp.m3_base.entity.StackPageInfo;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.m3_base.utils.TODOScreenUtil;
import com.rentedex.cmp.m3_base.utils.UrlInterceptParserUtil;
import com.rentedex.cmp.manager.updateapp.CMPBackgroundCheckUpdate;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.manager.updateapp.LogUUUU;
import com.rentedex.cmp.ui.main.PadMainActivity;
import com.rentedex.cmp.ui.main.utile.NavBarUtile;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;

import io.reactivex.disposables.Disposable;

import org.apache.cordova.WebViewReady;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：载入显示Web界面和导航栏界面
 *
 */
public class FragmentTabBar extends FragmentWeb {

    public BarInfo barInfo;
    /**
     * Last address resolved by getRealUrl, which never leaves it null; refresh does nothing while
     * both this and barInfo are null.
     */
    private String loadUrl;

    /**
     * Three-state cache for appInBlackList: null means the config file has not been read. reSet
     * and refresh reset it to null so the next check reads the file again.
     */
    private Boolean isInBlackList;
    /**
     * Created lazily and reused; showAppIcons makes at most one of these two icons visible at a
     * time.
     */
    private ImageView appIcon;
    private ImageView appIconFloat;
    /**
     * Handle of the polling job started by reallyLoad, kept so a new load can cancel the old one
     * first.
     */
    private Disposable disposable;

    /**
     * Clears per-tab state so the fragment can be reused for another entry; the icon views are
     * kept.
     */
    @Override
    public void reSet() {
        super.reSet();
        loadUrl = null;
        barInfo = null;
        isInBlackList = null;
    }

    /**
     * Only stores the entry and returns this for chaining; nothing loads until refresh.
     */
    public FragmentTabBar setBarInfo(BarInfo barInfo) {
        this.barInfo = barInfo;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Hidden by default; reallyLoad shows it again when isNativebanner accepts the resolved
        // address.
        titledLL.getTitleBar().setVisibility(View.GONE);
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0)) {
            titledLL.setTitleBarOriginHeight(DisplayUtil.dip2px(60.0F));
            titledLL.getTitleBar().getLayoutParams().height = titledLL.getTitleBarOriginHeight();
        }
        // Restores the entry saved by onSaveInstanceState before the check below needs it.
        if (savedInstanceState != null && savedInstanceState.containsKey("barInfo")) {
            this.barInfo = GsonUtil.fromJson(savedInstanceState.getString("barInfo"), BarInfo.class);
        }
        // With an entry present, the back control is made INVISIBLE, which keeps its space, and
        // the title moves to position 1; onPageFinished sets it to 0 off the root page.
        if(ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_0_SP3) && this.barInfo != null) {
            titledLL.getBackLL().setVisibility(View.INVISIBLE);
            titledLL.setTitlePosition(1);
        }

        setActivity(getActivity());

        LoadLogUtils.timeLog("FragmentTabBar == onCreateView",true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the same saved JSON as onCreateView; the new instance replaces whatever was set
        // there.
        if (savedInstanceState != null && savedInstanceState.containsKey("barInfo")) {
            this.barInfo = GsonUtil.fromJson(savedInstanceState.getString("barInfo"), BarInfo.class);
        }

        LoadLogUtils.timeLog("FragmentTabBar == onViewCreated",true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored as a JSON string; nothing is written when barInfo is null, which is why the
        // restore paths check containsKey first.
        if (barInfo != null) {
            outState.putString("barInfo", GsonUtil.toJson(barInfo));
        }
    }


    /**
     * Calls the parent handler first and drops its result. Returns true for the page start and
     * finish branches and null otherwise. Nothing runs without a web view and an attached
     * activity.
     */
    @Override
    public Object onMessage(String action, Object obj) {
        LoadLogUtils.timeLog("FragmentTabBar == onMessage=" + action,true);
        super.onMessage(action, obj);
        if (appView != null && getActivity() != null) {
            if ("onPageStarted".endsWith(action)) {
                RxJavaKt.delayThenRunOnUiThread(50, () -> {
                    todoJS();
                    return null;
                });
                return true;
            } else if ("onPageFinished".endsWith(action)) {
                // Waits 350 ms, then sets title position 0 on a sub-page and 1 on the root page,
                // matching the start state from onCreateView.
                RxJavaKt.delayThenRunOnUiThread(350, () -> {
                    if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_0_SP3)) {
                        if (!isCurRootPage()) {
                            titledLL.setTitlePosition(0);
                        } else {
                            titledLL.setTitlePosition(1);
                        }
                    }
                    return null;
                });
                return true;
            } else if ("setCommonAPPColor".equals(action)) {
                getActivity().runOnUiThread(() -> {
                    if (appIcon != null) {
                        // obj must be an Integer colour here; any other type makes the cast throw
                        // on the UI thread.
                        appIcon.setColorFilter((int) obj);
                    }
                    if (appIconFloat != null) {
                        appIconFloat.setColorFilter((int) obj);
                    }
                });
            }else if ("showNavigate".equals(action)){
                // obj must be a Boolean. Buttons are added only when it is true and the title is
                // at position 1. Each such message adds another pair, because the row is never
                // checked for existing ones.
                boolean isShow = (boolean) obj;
                if (isShow && ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_0_SP3)){
                    if (titledLL.getTitlePosition() == 1) {
                        AndroidKt.runOnUiThread(FragmentTabBar.this,()->{

                            //前进
                            ImageView imageViewForward = titledLL.getRightIvInstance();
                            imageViewForward.setImageDrawable(getResources().getDrawable(R.drawable.nav_right));
                            imageViewForward.setColorFilter(getResources().getColor(R.color.main_fc));
                            AndroidKt.throttleFirstClick(imageViewForward,view -> {
                                if (appView!=null){
                                    appView.goForward();
                                }
                                return null;
                            });
                            // Both buttons are inserted at index 0, forward first, so the row
                            // reads back, forward, then the earlier children from left to right.
                            titledLL.getRightLL().addView(imageViewForward, 0);

                            //后退
                            ImageView imageViewBack = titledLL.getRightIvInstance();
                            imageViewBack.setImageDrawable(getResources().getDrawable(R.drawable.nav_left));
                            imageViewBack.setColorFilter(getResources().getColor(R.color.main_fc));
                            AndroidKt.throttleFirstClick(imageViewBack,view -> {
                                if (appView!=null){
                                    appView.goBack();
                                }
                                return null;
                            });
                            titledLL.getRightLL().addView(imageViewBack, 0);
                            // Re-applies the current visibility so the overridden
                            // setTitleVisibility refreshes the app icons, then the title padding
                            // is recalculated.
                            setTitleVisibility(titledLL.getTitleBar().getVisibility()== View.VISIBLE);
                            titledLL.dealTitlePaddingVisiables();
                        });

                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void setTitleVisibility(boolean visible) {
        super.setTitleVisibility(visible);
        showAppIcons();
    }

    public void registerDownloadListenerNew() {
    }

    /**
     * True only when the entry's app id is "36".
     */
    @Deprecated
    public boolean isIgnore() {
        return barInfo != null && "36".equals(this.barInfo.getAppId());
    }

    @Override
    public void refresh() {
        if (loadUrl != null || barInfo != null) {
            isInBlackList = null;
            if (!visible &&
                    !(this.barInfo != null && "58".equals(this.barInfo.getAppId())
                            && ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_1_SP2))) {
                addOnVisibleListener(new LifecycleFragment.VisibleListener() {
                    @Override
                    public void onVisible(boolean visible) {
                        if (visible) {
                            removeOnVisibleListener(this);
                            reallyLoad();
                        }
                    }
                });
            } else {
                reallyLoad();
            }

        }
    }

    private void reallyLoad() {
        LoadLogUtils.timeLog("FragmentTabBar == reallyLoad", true);

        // Cancels an unfinished earlier poll so two load loops never race to load different
        // addresses.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // Polls every 300 ms on the main thread. onJudge returns false only while CMPCheckUpdate
        // reports an update in progress; every other path returns true, including a null barInfo,
        // where nothing loads.
        AndroidUtil.intervalUntilSuccessOnMain(300, StringUtils.isEmpty(loadUrl), this, new AndroidUtil.CountDisposableJudgeCallback() {

            @Override
            public void onSubscribe(Disposable disposable) {
                FragmentTabBar.this.disposable = disposable;
            }

            @Override
            public boolean onJudge(int count) {
                if (barInfo == null) {
                    return true;
                }
                if (CMPCheckUpdate.isUpdating()) {
                    return false;
                }
                LogUtils.d(TAG, () -> "wait webview ready");
                // The load itself is deferred until the web view is ready, but showAppIcons below
                // runs at once with the current title state.
                WebViewReady.listenOnUiThread(FragmentTabBar.this, () -> {
                    String realUrl = getRealUrl();
                    LogUtils.d(TAG, () -> "true load:" + realUrl);
                    setTitleVisibility(isNativebanner(realUrl));
                    pageInfoStack.empty();
                    // The transit page and an empty address are not recorded as a stack entry. The
                    // entry stores whether the title bar was visible for this root page.
                    if (!realUrl.contains("m3-transit-page.html") && !realUrl.equals("")) {
                        pageInfoStack.push(new StackPageInfo(realUrl, "", "",
                                false, true, titledLL.getTitleBar().getVisibility() == View.VISIBLE));
                    }
                    if (appView != null) {
                        // Cache and history are cleared so going back cannot return to pages from
                        // the previously loaded address.
                        appView.clearCache();
                        appView.clearHistory();
                        appView.getView().setHorizontalScrollBarEnabled(false);
                    }
                    loadUrl(realUrl);
                });
                showAppIcons();
                return true;
            }
        });


    }

    @Override
    public void loadUrl(String url) {
        isFromNative = false;
        super.loadUrl(UrlUtils.splicingUrl(url, "isroot", "true"));
    }

    private String getRealUrl() {
        // Resolution order: a mid-page entry uses the transit page with the app key. "commonapp"
        // uses the channel's address, or a built-in default when that is empty. "59" uses the
        // search path. Any other id asks MAppManager.
        if (barInfo.isLoadMidPage()) {
            loadUrl = "http://application.m3.cmp/v1.0.0/layout/m3-transit-page.html?id=" + barInfo.getAppKey();
        } else {
            if ("commonapp".equals(barInfo.getAppId())) {
                String commonAppUrl = ChannelUtil.getBaseInterface().getCommonAppUrl();
                loadUrl = TextUtils.isEmpty(commonAppUrl) ? "http://application.m3.cmp/v/layout/app-application.html?useNativebanner=1" : commonAppUrl;
            } else if ("59".equals(barInfo.getAppId())) {

                loadUrl = CMPIntentUtil.getSearchPath();

            } else {
                loadUrl = MAppManager.getAppUrl(barInfo.getAppId());
            }
        }

        if (!TextUtils.isEmpty(loadUrl)) {
            // Addresses that the intercept parser claims are rewritten. If the rewrite throws and
            // the address is still claimed, it becomes empty, and reallyLoad then skips the stack
            // entry.
            try {
                if (UrlInterceptParserUtil.shouldRepalceLoadUrl(loadUrl)) {
                    loadUrl = UrlInterceptParserUtil.ReplaceLoadUrl(loadUrl);
                }
            } catch (Exception e) {
                if (UrlInterceptParserUtil.shouldRepalceLoadUrl(loadUrl)) {
                    loadUrl = "";
                }
            }
        }

        if (loadUrl == null) {
            loadUrl = "";
        }
        return loadUrl;
    }

    public void showAppIcons() {
        // Each guard hides both icons and returns: no activity or the pad activity, tab setting
        // off, no title layout, no entry or "commonapp", not the root page, or the sc channel. The
        // first match wins.
        if (getActivity() == null || getActivity() instanceof PadMainActivity) {
            return;
        }

        if (NavBarUtile.staticTabSetting == null || !NavBarUtile.staticTabSetting.isShowApps()) {
            if (appIcon != null) {
                appIcon.setVisibility(View.GONE);
            }
            if (appIconFloat != null) {
                appIconFloat.setVisibility(View.GONE);
            }
            return;
        }

        if (titledLL == null) {
            if (appIcon != null) {
                appIcon.setVisibility(View.GONE);
            }
            if (appIconFloat != null) {
                appIconFloat.setVisibility(View.GONE);
            }
            return;
        }
        if (barInfo == null || "commonapp".equals(barInfo.getAppId())) {
            if (appIcon != null) {
                appIcon.setVisibility(View.GONE);
            }
            if (appIconFloat != null) {
                appIconFloat.setVisibility(View.GONE);
            }
            return;
        } else {
            if (!isCurRootPage()) {
                if (appIcon != null) {
                    appIcon.setVisibility(View.GONE);
                }
                if (appIconFloat != null) {
                    appIconFloat.setVisibility(View.GONE);
                }
                return;
            }
        }

        if (ChannelUtil.getBaseInterface().isScChannel()) {
            if (appIcon != null) {
                appIcon.setVisibility(View.GONE);
            }
            if (appIconFloat != null) {
                appIconFloat.setVisibility(View.GONE);
            }
            return;
        }

        WebViewReady.listenOnUiThread(this, () -> {
            LinearLayout rightLL = titledLL.getRightLL();
            int res = R.drawable.icon_apps_80;
            // With the title bar showing, the icon goes in its right row; otherwise a floating
            // icon is used unless the app is blacklisted.
            if (titledLL.getTitleBar().getVisibility() == View.VISIBLE) {//有标题栏
                if (appIcon == null) {
                    appIcon = titledLL.getRightIvInstance();
                    appIcon.setColorFilter(getResources().getColor(TitledLinearLayout.getTitleDefColorRes()));
                    // Picks the larger drawable only when versionCompare passes for V_8_0,
                    // otherwise the older icon.
                    Glide.with(getContext()).load(!ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0) ? R.drawable.icon_apps : res).into(appIcon);
                    titledLL.dealTitlePaddingVisiables();

                    AndroidUtil.throttleFirstClick(appIcon, view -> {
                        Intent intent = new Intent();
                        intent.putExtra("url", "http://application.m3.cmp/v/layout/app-application.html");
                        intent.putExtra("useNativebanner", true);
                        CMPIntentUtil.startWebViewActivity(getActivity(), FragmentTabBar.this, intent);
                    });
                }
                // Detaches the view first, because addView throws for a view that already has a
                // parent; this lets repeated calls move the same icon to the end of the row.
                if (appIcon.getParent() != null) {
                    ((ViewGroup) appIcon.getParent()).removeView(appIcon);
                }
                rightLL.addView(appIcon, rightLL.getChildCount());
                appIcon.setVisibility(View.VISIBLE);

                if (appIconFloat != null) {
                    appIconFloat.setVisibility(View.GONE);
                }
            } else {
                if (appInBlackList(barInfo.getAppId())) {
                    if (appIconFloat != null) {
                        appIconFloat.setVisibility(View.GONE);
                    }
                    return;
                }

                if (appIconFloat == null) {
                    appIconFloat = new ImageView(getContext());
                    appIconFloat.setColorFilter(getResources().getColor(TitledLinearLayout.getTitleDefColorRes()));
                    // Floating icon is 37 dp wide and 60 dp tall, or 45 dp below V_8_0, pinned to
                    // the top end with a 7 dp end margin and 18 or 10.5 dp vertical padding.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AndroidKt.dpToPx(37), AndroidKt.dpToPx(ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0) ? 60 : 45));
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    int vertivalPadding = AndroidKt.dpToPx(ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0) ? 18 : 10.5f);
                    int horizontalPadding = AndroidKt.dpToPx((float) 6.5);
                    appIconFloat.setPadding(horizontalPadding, vertivalPadding, horizontalPadding, vertivalPadding);

                    layoutParams.setMarginEnd(AndroidKt.dpToPx(7));
                    appIconFloat.setLayoutParams(layoutParams);
                    Glide.with(getContext()).load(!ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0) ? R.drawable.icon_apps : res).into(appIconFloat);
                    AndroidUtil.throttleFirstClick(appIconFloat, view -> {
                        Intent intent = new Intent();
                        intent.putExtra("url", "http://application.m3.cmp/v/layout/app-application.html");
                        intent.putExtra("useNativebanner", true);
                        CMPIntentUtil.startWebViewActivity(getActivity(), FragmentTabBar.this, intent);
                    });
                }
                if (appIconFloat.getParent() != null) {
                    ((ViewGroup) appIconFloat.getParent()).removeView(appIconFloat);
                }
                // relativeLayout comes from the parent class; the icon is placed over the page
                // content there.
                relativeLayout.addView(appIconFloat);
                appIconFloat.setVisibility(View.VISIBLE);

                if (appIcon != null) {
                    appIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Hides both icons without removing them, so showAppIcons can show them again later.
     */
    public void hideAppIcons() {
        if (appIcon != null) {
            appIcon.setVisibility(View.GONE);
        }
        if (appIconFloat != null) {
            appIconFloat.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the blacklist from the native config file at the rewritten address, after dropping its
     * first seven characters to get the path for readFile. A match caches true at once. False is
     * cached only after a full read; a missing file or any exception returns false uncached, so
     * the next call retries.
     */
    private boolean appInBlackList(String appId) {
        if (isInBlackList != null) {
            return isInBlackList;
        }

        try {
            String jsonString = "http://cmp/v1.0.0/cmp-native-config.json";
            jsonString = UrlInterceptParserUtil.ReplaceLoadUrl(jsonString);
            jsonString = jsonString.substring(7);
            StringBuilder jsonStr = FileUtils.readFile(jsonString, "UTF-8");
            if (jsonStr != null) {
                JSONObject jsonObject = null;
                jsonObject = new JSONObject(jsonStr.toString());
                JSONArray array = jsonObject.optJSONArray("blackListOfShowCommonAppEntry");
                for (int i = 0; i < array.length(); i++) {
                    String appIdStr = (String) array.get(i);
                    if (appIdStr.equals(appId)) {
                        isInBlackList = true;
                        return true;
                    }
                }
                if (this.isInBlackList == null) {
                    this.isInBlackList = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private CMPBackgroundCheckUpdate.UpdateListener updateListenerNew;

    @Override
    public void onResume() {
        super.onResume();
        if (appView != null && appView.getEngine() != null) {
            appView.getEngine().setOffice(true);
            LogUUUU.showT("onResume.......");
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (appView != null && appView.getEngine() != null) {
                        appView.getEngine().setOffice(true);
                    }
                }
            }, 1000);
        }
    }

    //应用58在可预初始化时按TODOScreenUtil给出的屏幕尺寸固定页面body的宽高
    public void todoJS() {
        // Needs a non-null barInfo and web view. The injected script replaces the body's whole
        // inline style attribute and marks width and height as !important so page styles cannot
        // override them.
        if ("58".equals(barInfo.getAppId())) {
            if (TODOScreenUtil.isCanPreInit(getContext())) {
                int todowidth = TODOScreenUtil.getScreenInfoWidth();
                int todoheight = TODOScreenUtil.getScreenInfoHeight();
                appView.loadUrl("javascript:document.body.setAttribute(\"style\",\"width:" + todowidth + "px!important;height:" + todoheight + "px!important\")");
            }
        }
    }

}

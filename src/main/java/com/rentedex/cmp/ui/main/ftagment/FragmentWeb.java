/*
 * Hosts a bridged web view inside a fragment and drives a native title bar, progress bar and
 * status bar around it. The pages the fragment shows are kept as StackPageInfo entries on
 * pageInfoStack: loadIntent and loadInside push them, replaceTop swaps the top one, and popPage
 * removes them and reloads whatever is left on top. When popPage empties the stack, it hands the
 * leftover count to registered PopPageListener objects, or finishes the activity if none are
 * registered and it is not a MainActivity. Pages talk back through onMessage, whose string ids set
 * the title, buttons, progress, colours and close button. Back presses go through
 * handlePhysicalBack, which tries a JavaScript handler, then web history, then popping.
 */
package com.rentedex.cmp.ui.main.ftagment;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cmp.jsbridge.BridgeFragment;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.permission.AndPermission;
import com.permission.PermissionListener;
import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.CMPStatusBarUtiles;
import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.common.utils.DisplayUtil;
import com.rentedex.cmp.common.utils.FileUtils;
import com.rentedex.cmp.common.utils.FullScreenKeyBoardResizeHelper;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.StringUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.common.utils.UrlUtils;
import com.rentedex.cmp.common.view.TextImageView;
import com.rentedex.cmp.libCommonTitle.TitledLinearLayout;
import com.rentedex.cmp.lib_http.glide.GlideApp;
import com.rentedex.cmp.lib_http.utile.GlideUtils;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_swipeclose.OriginalContextInterface;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.DesktopAppInfo;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.PushMsgAppInfo;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.object.not_realm.AppBean;
import com.rentedex.cmp.m3_base.entity.StackPageInfo;
import com.rentedex.cmp.m3_base.manager.CMPWebviewListenerManager;
import com.rentedex.cmp.m3_base.manager.ConnectionManager;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.m3_base.utils.FilePathUtils;
import com.rentedex.cmp.m3_base.utils.M3OrientationControl;
import com.rentedex.cmp.m3_base.utils.ManifestUtile;
import com.rentedex.cmp.m3_base.utils.UrlInterceptParserUtil;
import com.rentedex.cmp.ui.LeftButtonParams;
import com.rentedex.cmp.ui.WebViewActivity;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.PadMainActivity;
import com.rentedex.cmp.ui.main.utile.WebviewPictureLongClickUtil;
import com.rentedex.cmp.utiles.dialog.BottomPopupUtils;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;

import io.reactivex.disposables.Disposable;
import io.rong.imkit.utils.RongOnLineOpenFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.WebViewReady;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the appView, visible and cordovaInterface members it inherits from BridgeFragment.
 * Work that touches views is posted with AndroidKt.runOnUiThread because timer tasks run on Timer
 * threads, and the onMessage handlers post their view work the same way.
 */
public class FragmentWeb extends BridgeFragment {

    /**
     * Root view inflated once and cached; onCreateView reuses it on later calls unless destroyed
     * has been set by onDestroy.
     */
    protected View view = null;
    /**
     * Activity返回时要刷新的页面 页面信息入栈出栈
     */
    public Stack<StackPageInfo> pageInfoStack = new Stack<>();
    /**
     * When non-empty, setTitle ignores its argument and shows this value instead; loadIntent sets
     * it from the "finalTitle" extra and reSet clears it.
     */
    protected String finalTitle;
    //页面加载完成后延迟刷新标题栏的计时器
    Timer timer;
    /**
     * 是否从Native发起，默认值是true
     */
    protected boolean isFromNative = true;
    /**
     * Progress bar in the title bar, moved by tasks on progressTimer and hidden once a finishing
     * fill reaches 100 or a download ends.
     */
    private ProgressBar progress;
    public StackPageInfo curPageInfo;
    /**
     * Current progress value shared by the progressTimer tasks; it runs from 0 and is cast to int
     * before it is shown.
     */
    private float curProgress;
    /**
     * One Timer for every progress task; java.util.Timer runs its tasks one at a time on a single
     * background thread, so the start and finish tasks never run at the same moment.
     */
    private Timer progressTimer = new Timer();
    protected RelativeLayout relativeLayout;
    private boolean isLocked;
    /**
     * Set when this fragment starts another activity and consumed once by handleUserVisibleHint,
     * so only the first appearance afterwards reports that the page came back.
     */
    private AtomicBoolean nextResumeFromBack = new AtomicBoolean(false);

    /**
     * Starts at -100, which matches no Configuration orientation value, so the first orientation
     * change is never filtered out as a repeat.
     */
    private volatile int lastOrientation = -100;
    /**
     * Set once showOrientationButton has added the rotate button, so postOrientationChange knows
     * to update that button's icon.
     */
    private boolean showLocalOreintationButton;
    private ImageView localOrientationButton;
    // 关闭按钮有两种状态 一种是根据标题栏自动计算 另一种是CMP调了setCloseButtonHidden程序控制强制显示或者隐藏
    private boolean isCmpSetedCloseBtn;
    /**
     * Same object as view, cast after inflation; most title-bar work goes through it, so it must
     * not be used before onCreateView has run.
     */
    protected TitledLinearLayout titledLL;
    /**
     * 是否应该显示进度条
     */
    private boolean shouldShowProgress;

    /**
     * Set by onDestroy so that the next onCreateView inflates a new layout instead of reusing the
     * cached one.
     */
    private boolean destroyed;
    public boolean isWebOffice = false;
    /**
     * Replaced as a whole by each addLeftButton message and set to an empty list by resetTitle;
     * activeLeftButton does nothing while it is null.
     */
    private ArrayList<LeftButtonParams> leftParams;
    /**
     * Null means no page has sent a fake status bar colour; handleStatusBar then works out the
     * status bar text style from the white_bg colour.
     */
    private Boolean statusBarIsLight;
    /**
     * Handle to the pending delayed title write, so setTitle can dispose it when a newer title
     * arrives.
     */
    private Disposable cacheDisposable;
    /**
     * Last title accepted by setTitle; an equal title is dropped without scheduling another write.
     */
    private String cacheTitle = "";
    /**
     * True for 800 ms after each page start (see doDelayBack) and cleared by onPageFinished; while
     * true, handlePhysicalBack consumes the key and does nothing.
     */
    private boolean delayBack;

    /**
     * Listeners told when popPage removes the last stack entry; copy-on-write lets popPage walk
     * the list while other code adds listeners, and the list is cleared after each notification.
     */
    private CopyOnWriteArrayList<PopPageListener> onRootRemoveNotifiers = new CopyOnWriteArrayList<>();

    /**
     * Set only while a download started by initDownload is running, so repeated taps on the
     * download button start just one download.
     */
    private boolean isDownloading = false;
    public TitledLinearLayout getTitledLL() {
        return titledLL;
    }

    /**
     * Takes the visible title bar text first, then the page's own title, and falls back to a
     * string resource followed by the current URL. A page title such as "list.html?id=2" contains
     * "?", so it is dropped and the fallback text is used.
     */
    @Override
    public String getScreenShotPageTitle() {
        String currTitle = "";
        if (titledLL.getTitleBar().getVisibility() == View.VISIBLE) {
            currTitle = titledLL.getTitleTv().getText().toString();
        }
        // Reached when the title bar is hidden or its text is empty.
        if (StringUtils.isEmpty(currTitle) && appView != null) {
            currTitle = appView.getTitle();
            //处理一下标题没有就把url当做标题的情况。
            if(currTitle.contains("?") || currTitle.contains("/") || currTitle.contains("html")) {
                currTitle = "";
            }
        }
        if(StringUtils.isEmpty(currTitle) && appView != null) {
            currTitle = getString(R.string.unknow_website) + appView.getCurrUrl();
        }
        return currTitle;
    }

    /**
     * Forwards each soft keyboard change to the web view listeners after the base class has
     * handled it.
     */
    @Override
    public void onKeyBoardChange(boolean show, int oldHeight) {
        super.onKeyBoardChange(show, oldHeight);
        CMPWebviewListenerManager.softKeyboardStateChange(appView, show, oldHeight);
    }

    public void setLocked(boolean locked) {
    }

    /**
     * Clears the page stack, buttons, listeners and flags so the fragment can be reused for a new
     * page. The view teardown is posted to the UI thread; after it runs appView is null, so the
     * onMessage handlers and other appView-guarded paths do nothing until a new web view is set.
     */
    public void reSet() {
        finalTitle = null;
        pageInfoStack.clear();
        if (leftParams != null)
            leftParams.clear();
        shouldShowProgress = false;
        statusBarIsLight = null;
        onRootRemoveNotifiers.clear();
        setLocked(false);
        nextResumeFromBack.set(false);
        AndroidKt.runOnUiThread(this, () -> {
            if (appView != null) {
                appView.handleDestroy();
                // Removing every child of the web view's parent detaches it from the container
                // before the reference is dropped.
                if (appView.getView() != null && appView.getView().getParent() != null) {
                    ((ViewGroup) appView.getView().getParent()).removeAllViews();
                }
                appView = null;
            }
            if (titledLL != null) {
                titledLL.reset();
                // Passes false so an empty title is not rejected by the empty check; setTitle
                // still returns early if cacheTitle is already empty.
                setTitle("", false);
            }
        });
    }

    /**
     * On the first call, or after onDestroy, inflates and wires the layout; otherwise it detaches
     * the cached view from its old parent, since a view can have only one parent. In both cases
     * init runs only once WebViewReady reports the web view is ready, and a non-empty page stack
     * has its top entry reloaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null || destroyed) {
            view = inflater.inflate(R.layout.fragmentweb, container, false);
            relativeLayout = view.findViewById(R.id.fragmentWebview);
            // Defers init until the web view is ready, and runs it on the UI thread.
            WebViewReady.listenOnUiThread(this, () -> init());
            titledLL = (TitledLinearLayout) view;
            setTitleVisibility(false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(lp);
            // The title-bar back area takes the same path as the hardware back key; the throttled
            // click listener drops rapid repeat taps.
            AndroidUtil.throttleFirstClick(titledLL.getBackLL(), v -> handlePhysicalBack());
            // When the server version check for V_7_0_SP3 passes, the title is drawn bold at 20
            // sp.
            if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_0_SP3)) {
                titledLL.getTitleTv().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                titledLL.getTitleTv().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }
            progress = view.findViewById(R.id.title_bar_progress);
            // The close button hides the keyboard, then pops one page through destorySelf.
            AndroidUtil.throttleFirstClick(titledLL.getCloseLL(), v -> {
                hideKeyboard();
                destorySelf();
            });
            // Tapping the title fires the CMPHeaderTitleTrigger event in the page, if a web view
            // is attached.
            AndroidUtil.throttleFirstClick(titledLL.getTitleTv(), v -> {
                if (appView != null) {
                    appView.loadUrl("javascript:cmp.event.trigger('CMPHeaderTitleTrigger',document,{})");
                }
            });
        } else {
            // Reuse path: the cached view keeps its listeners and only needs to leave its previous
            // parent.
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
            WebViewReady.listenOnUiThread(this, () -> init());
        }
        destroyed = false;
        // Reloads the page that was on top when the view was torn down; with two entries on the
        // stack, the second one's URL is loaded and its native banner flag decides title-bar
        // visibility.
        if (pageInfoStack.size() > 0) {
            curPageInfo = pageInfoStack.peek();
            this.loadUrl(pageInfoStack.peek().getUrl());
            setTitleVisibility(pageInfoStack.peek().isUserNativebanner());
        }
        // A top-level fragment sets up keyboard resizing itself; a nested fragment hides its own
        // fake status bar.
        if (getParentFragment() == null) {
            FullScreenKeyBoardResizeHelper.assistRoot(view, !CMPStatusBarUtiles.isFullScreen(getActivity()));
        } else {
            if (getFakeStatus() != null)
                getFakeStatus().getView().setVisibility(View.GONE);
        }
        handleStatusBar();
        return view;
    }

    @Override
    public LifecycleFragment.FakeStatusHolder getFakeStatus() {
        return titledLL == null ? null : titledLL.getFakeStatusBar();
    }

    @Override
    protected void createViews() {
        // No context means the fragment is detached, so no views are built.
        if (getContext() == null)
            return;
        appView.getView().setBackgroundColor(getResources().getColor(R.color.white_bg1));
        relativeLayout.removeAllViews();
        relativeLayout.addView(appView.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        appView.getView().setOnTouchListener((v, event) -> {
            if (!v.isFocused())
                v.requestFocus();
            return false;
        });
    }

    /**
     * Marks that the next time the page becomes visible it is returning from another screen.
     */
    public void onStartAnotherPage() {
        nextResumeFromBack.set(true);
    }

    /**
     * Both start overrides set the return flag before starting the activity, so the later
     * handleUserVisibleHint call reports the page as coming back.
     */
    @Override
    public void startActivity(Intent intent, Bundle options) {
        onStartAnotherPage();
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        onStartAnotherPage();
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * compareAndSet reads and clears the flag in one step: the first appearance after starting
     * another activity reports 1 and later appearances report 0.
     */
    @Override
    public void handleUserVisibleHint(boolean nowVisible) {
        super.handleUserVisibleHint(nowVisible);
        if (nowVisible) {
            CMPWebviewListenerManager.webViewDidAppear(appView, nextResumeFromBack.compareAndSet(true, false) ? 1 : 0);
        } else {
            CMPWebviewListenerManager.webViewDidDisAppear(appView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void loadUrl(String url) {
        // Progress is shown only for URLs not starting with "file" and not containing
        // "udate-psw.html", so local pages never animate the bar.
        shouldShowProgress = !url.startsWith("file") && !url.contains("udate-psw.html");
        getWebViewId(i -> {
            if (isWebOffice) {
                getAppView().getEngine().setOffice(true);
            }
            if (getActivity() != null && getActivity() instanceof OriginalContextInterface) {
                // A long press on the web view is handed to the picture long-click helper only
                // when the activity implements OriginalContextInterface.
                appView.getView().setOnLongClickListener(v -> WebviewPictureLongClickUtil.onWebviewLongClick(appView, getActivity(), (OriginalContextInterface) getActivity()));
            }
            // Clears the title bar before each load, so buttons from the previous page do not
            // carry over.
            titledLL.reset();
            String replacedWebviewIdUrl = url;
            // The contains checks are plain, case-sensitive substring tests, so a URL that already
            // holds "webviewId" anywhere is left as it is.
            if (!replacedWebviewIdUrl.startsWith("#") && replacedWebviewIdUrl.contains(".html") && !replacedWebviewIdUrl.contains("webviewId")) {
                replacedWebviewIdUrl = UrlUtils.splicingUrl(url, "webviewId", i);
            }
            if (!replacedWebviewIdUrl.startsWith("#") && replacedWebviewIdUrl.contains(".html") && !replacedWebviewIdUrl.contains("isfromnative") && isFromNative) {
                replacedWebviewIdUrl = UrlUtils.splicingUrl(replacedWebviewIdUrl, "isfromnative", "true");
            }
            super.loadUrl(replacedWebviewIdUrl);
        });
    }

    @Override
    public void displayError(String descrip, final boolean finish) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            try {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.content(getString(R.string.network_or_server_error, descrip));
                builder.title(getString(R.string.error)).titleGravity(GravityEnum.CENTER);
                builder.cancelable(false);
                builder.positiveText(getString(R.string.perform));
                builder.onPositive((dialog, which) -> {
                    dialog.dismiss();
                    if (finish && getActivity() != null) {
                        popPage(1, "", true, true);
                    }
                });

                builder.show();
            } catch (Exception e) {
                popPage(1, "", true, true);
            }
        });
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        postOrientationChange(newConfig.orientation, false);
    }

    private void postOrientationChange(int orientation, boolean force) {
        // Passing force re-sends the event and refreshes the icon even when the orientation has
        // not changed.
        if (lastOrientation == orientation && !force) {
            return;
        }
        lastOrientation = orientation;
        // The page gets the orientation event only while this fragment is visible.
        if (visible && appView != null) {
            appView.loadUrl("javascript:cmp.event.trigger('CMPOrientationChange',document,{})");
        }
        if (showLocalOreintationButton && localOrientationButton != null) {
            // In landscape the button shows the close-rotate icon; otherwise it shows the rotate
            // icon chosen by the V_8_0 version check, and it is tinted to the default title colour
            // either way.
            if (lastOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                localOrientationButton.setImageResource(R.drawable.close_rotate);
            } else {
                localOrientationButton.setImageResource(ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0) ? R.drawable.land_80 : R.drawable.switch_direction);
            }
            localOrientationButton.setColorFilter(getResources().getColor(TitledLinearLayout.getTitleDefColorRes()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public Object onMessage(String id, Object data) {
        super.onMessage(id, data);
        if (appView != null && getActivity() != null) {
            if ("h5Back".endsWith(id)) {
                destorySelf();
            } else if ("h5Refresh".equals(id)) {
                // Refreshing is skipped while the network type is "none"; otherwise the current
                // page's URL is loaded again.
                if (!ConnectionManager.getCmpNetinfo().getNetworkType().equals("none")) {
                    AndroidKt.runOnUiThread(this, () -> {
                        this.loadUrl(curPageInfo.getUrl());
                    });
                }
            } else if ("setCloseButtonHidden".equals(id)) {
                // Data "true" hides the close button and any other value shows it; the flag keeps
                // the after-finish rule from overriding this until the next page starts.
                AndroidKt.runOnUiThread(this, () -> {
                    isCmpSetedCloseBtn = true;
                    titledLL.setCloseVisible(!data.toString().equals("true"));
                });
            } else if ("setBackButtonStyle".equals(id)) {
                //data: 1-关闭的图片 0-返回的图片
                AndroidKt.runOnUiThread(this, () -> {
                    // Only "1" switches to the close icon and text; every other value restores the
                    // back icon and text.
                    if (data.toString().equals("1")) {
                        isCmpSetedCloseBtn = true;
                        titledLL.getBackIv().setImageResource(R.drawable.ic_common_close);
                        titledLL.getBackTv().setText(R.string.common_close);
                    } else {
                        titledLL.getBackIv().setImageResource(R.drawable.title_caltemex_back);
                        titledLL.getBackTv().setText(R.string.common_back);
                    }
                });
            } else if ("onPageFinished".endsWith(id)) {
                // Restarts a 300 ms delay, so when several finish messages come close together
                // only the last one updates the close button and title.
                if (timer != null) {
                    timer.cancel();
                }
                delayBack = false;
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (appView != null && getActivity() != null) {
                            AndroidKt.runOnUiThread(FragmentWeb.this, () -> {
                                if (appView == null)
                                    return;
                                if (!isCmpSetedCloseBtn) {
                                    // When the page has not set the close button itself, it is
                                    // shown for progress-tracked (non-file) pages or when the web
                                    // history index is at least 1; a file page at index 0 leaves
                                    // it hidden.
                                    titledLL.setCloseVisible(shouldShowProgress || appView.getCurrIndex() >= 1);
                                }
                                String tempTitle = appView.getTitle();
                                // An empty page title goes through setTitle with the empty check
                                // turned off, which clears a previous title; a non-empty one keeps
                                // the normal checks.
                                if (TextUtils.isEmpty(tempTitle)) {
                                    setTitle("", false);
                                } else {
                                    setTitle(tempTitle);
                                }
                            });

                        }
                    }
                }, 300);
                // Finishing fill: 5 points every 10 ms, so from 60 the bar reaches 100 after 8
                // steps, about 80 ms, and is then hidden.
                if (shouldShowProgress) {
                    progressTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            curProgress = curProgress + 5;
                            if (curProgress >= 100) {
                                // TimerTask.cancel stops only this task; progressTimer stays
                                // usable for later pages.
                                cancel();
                                AndroidKt.runOnUiThread(FragmentWeb.this, () -> progress.setVisibility(View.GONE));
                            }
                            progress.setProgress((int) curProgress);
                        }
                    }, 10, 10);
                }
                return true;
            } else if ("onPageStarted".equals(id)) {
                // Each new page starts with the automatic close-button rule.
                isCmpSetedCloseBtn = false;
                if (shouldShowProgress) {
                    curProgress = 0;
                    progress.setProgress((int) curProgress);
                    AndroidKt.runOnUiThread(this, () -> progress.setVisibility(View.VISIBLE));
                    // Slowing fill every 50 ms: 1 point while at or below 44, then 0.75 up to 88,
                    // 0.5 up to 94, then 0.25, stopping at 98. From 0 that takes 45, 58, 12 and 14
                    // steps, 129 in all, about 6.45 s, leaving the last stretch for the finish
                    // message.
                    progressTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            double per = 1;
                            if (curProgress > 44) {
                                per = 0.75;
                                if (curProgress > 88) {
                                    per = 0.5;
                                    if (curProgress > 94) {
                                        per = 0.25;
                                    }
                                }
                            }
                            curProgress += per;
                            if (curProgress >= 98) {
                                cancel();
                            }
                            // The animated setProgress(int, boolean) exists only from API 24, so
                            // older systems jump straight to the value.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                progress.setProgress((int) curProgress, true);
                            } else {
                                progress.setProgress((int) curProgress);
                            }
                        }
                    }, 50, 50);
                }
                // Ignores back presses for 800 ms after each page start.
                doDelayBack();

            } else if ("setTitle".equals(id)) {
                AndroidKt.runOnUiThread(this, () -> {
                    // Titles set by the page may be empty, which clears the shown title.
                    setTitle(data.toString(), false);
                });
                return true;
            } else if ("showTitle".equals(id)) {
                // The data must be a Boolean; it decides whether the title bar is shown.
                AndroidKt.runOnUiThread(this, () -> setTitleVisibility((Boolean) data));
                return true;
            } else if ("switchFullScreenMode".equals(id)) {
                // Full-screen switching applies only on the tablet main activity and only for a
                // fragment outside its list area.
                if (getActivity() instanceof PadMainActivity && !((PadMainActivity) getActivity()).isFragmentInListArea(this)) {
                    AndroidKt.runOnUiThread(this, () -> ((PadMainActivity) getActivity()).switchFullScreen((Boolean) data));
                }
                return true;
            } else if ("showProgress".equals(id)) {
                AndroidKt.runOnUiThread(this, () -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The data is cast straight to int, so the page must send an integer
                        // percentage.
                        progress.setProgress((int) data, true);
                    } else {
                        progress.setProgress((int) data);
                    }
                    progress.setVisibility(View.VISIBLE);
                });
            } else if ("onDownloadFinish".equals(id)) {
                AndroidKt.runOnUiThread(this, () -> progress.setVisibility(View.GONE));
                // h5设置navigationbar是否隐藏
            } else if ("setNavigationBarHidden".equals(id)) {
                AndroidKt.runOnUiThread(this, () -> {
                    // Codes: 0 hides the bar; 1 shows it with no-animation display on; 2 shows it
                    // with slide-show-when-hidden on; 3 turns on both.
                    titledLL.getTitleBar().setVisibility((Integer) data == 0 ? View.GONE : View.VISIBLE);
                    titledLL.setSlideShowWhenHide((Integer) data == 2 || (Integer) data == 3);
                    titledLL.showTitleBarNoAnim((Integer) data == 3 || (Integer) data == 1);
                });
                return true;
            } else if ("addRightButton".equals(id)) {

                AndroidKt.runOnUiThread(this, () -> {
                    // Accepts a JSON array of buttons or a single button object; any other data is
                    // ignored. The right area is emptied first, which also removes native buttons
                    // such as share or rotate.
                    JSONArray jsonButtons = null;
                    if (data instanceof JSONArray) {
                        jsonButtons = (JSONArray) data;
                    } else if (data instanceof JSONObject) {
                        jsonButtons = new JSONArray();
                        jsonButtons.put(data);
                    } else {
                        return;
                    }
                    titledLL.getRightLL().removeAllViews();
                    // Each button is built in its own try block, so a bad entry is skipped and the
                    // rest are still added.
                    for (int i = 0; i < jsonButtons.length(); i++) {
                        try {
                            JSONObject btn = (JSONObject) jsonButtons.get(i);
                            String type = btn.optString("type");
                            View rightView = null;
                            // Only "image" and "text" types make a view; any other type leaves
                            // rightView null and the entry is skipped.
                            switch (type) {
                                case "image":
                                    rightView = titledLL.getRightIvInstance();
                                    try {
                                        String imgUrl = btn.optString("imageUrl");
                                        try {
                                            // The image URL is rewritten when the intercept rules
                                            // ask for it; if the rewrite throws, the original URL
                                            // is used.
                                            if (UrlInterceptParserUtil.shouldRepalceLoadUrl(imgUrl)) {
                                                imgUrl = UrlInterceptParserUtil.ReplaceLoadUrl(imgUrl);
                                            }
                                        } catch (Exception e) {
                                        }
                                        GlideUtils.loadWithSession(getContext(), imgUrl, null, (ImageView) rightView, false, true, ImageView.ScaleType.FIT_CENTER);
                                    } catch (Exception e) {
                                    }
                                    break;
                                case "text":
                                    rightView = titledLL.getRightTvInstance();
                                    try {
                                        ((TextView) rightView).setText(btn.optString("text"));
                                        // Color.parseColor throws on an empty or unknown colour
                                        // string; the catch then skips the colour and size but
                                        // keeps the text already set.
                                        int textColor = Color.parseColor(btn.optString("textColor"));
                                        ((TextView) rightView).setTextColor(textColor);
                                        int textSize = btn.optInt("textSize");
                                        // optInt returns 0 for a missing size, so the default text
                                        // size is kept.
                                        if (textSize > 0) {
                                            ((TextView) rightView).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                                        }
                                    } catch (Exception e) {
                                    }
                                    break;
                            }
                            if (rightView == null) {
                                continue;
                            }
                            titledLL.getRightLL().addView(rightView);
                            try {
                                String id1 = btn.optString("id");
                                if (!StringUtils.isEmpty(id1)) {
                                    // A button with an id fires CMPHeaderEventTrigger with that id
                                    // on a throttled click; a button without an id is shown with
                                    // no listener.
                                    AndroidUtil.throttleFirstClick(rightView, v -> {
                                        appView.loadUrl("javascript:cmp.event.trigger('CMPHeaderEventTrigger',document,{id: '" + id1 + "'})");
                                    });
                                }
                            } catch (Exception e) {
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Re-applies the current title-bar visibility once the new buttons are in
                    // place.
                    setTitleVisibility(titledLL.getTitleBar().getVisibility() == View.VISIBLE);
                    titledLL.dealTitlePaddingVisiables();
                });


            } else if ("addLeftButton".equals(id)) {
                AndroidKt.runOnUiThread(this, () -> {
                    // The data must be an ArrayList of LeftButtonParams. Existing button views are
                    // reused by index, extra views are removed from the end and missing ones are
                    // appended; with three views and two params, the view at index 2 is removed
                    // and views 0 and 1 are rebound.
                    leftParams = (ArrayList<LeftButtonParams>) data;
                    // Removing at index leftParams.size() each time strips views from the end
                    // until the counts match.
                    while (titledLL.getLeftLL().getChildCount() > leftParams.size()) {
                        titledLL.getLeftLL().removeViewAt(leftParams.size());
                    }
                    for (int i = 0; i < leftParams.size(); i++) {
                        LeftButtonParams param = leftParams.get(i);
                        if (titledLL.getLeftLL().getChildCount() > i) {
                            param.setButtonView((TextImageView) titledLL.getLeftLL().getChildAt(i));
                        } else {
                            param.setButtonView(LeftButtonParams.getLeftInstance(getContext()));
                            titledLL.getLeftLL().addView(param.getButtonView());
                        }
                        // Every left button starts unselected; selection changes only when one is
                        // clicked.
                        param.setSelected(false, false);
                        if (param.getButtonView() != null) {
                            String id1 = param.getId();
                            if (!StringUtils.isEmpty(id1)) {
                                AndroidUtil.throttleFirstClick(param.getButtonView(), v -> {
                                    // A click fires the page event only if the button is not
                                    // already selected, then marks just the button with the
                                    // clicked id as selected; a button with a null id is never
                                    // selected.
                                    if (!param.getButtonView().isStateSelected) {
                                        appView.loadUrl("javascript:cmp.event.trigger('CMPHeaderEventTrigger',document,{id: '" + id1 + "'})");
                                    }
                                    for (LeftButtonParams leftParam : leftParams) {
                                        leftParam.setSelected(leftParam.getId() == null ? false : leftParam.getId().equals(param.getId()), true);
                                    }
                                });
                            }
                        }
                    }
                    // The back and close areas are made invisible rather than gone, so they keep
                    // their layout space while left buttons are shown.
                    if (titledLL.getBackLL().getVisibility() == View.VISIBLE) {
                        titledLL.getBackLL().setVisibility(View.INVISIBLE);
                    }
                    if (titledLL.getCloseLL().getVisibility() == View.VISIBLE) {
                        titledLL.getCloseLL().setVisibility(View.INVISIBLE);
                    }
                    titledLL.dealTitlePaddingVisiables();
                });
            } else if ("activeLeftButton".equals(id)) {
                AndroidKt.runOnUiThread(this, () -> {
                    // The data must be a JSONObject with an "id"; the matching left button is
                    // clicked programmatically, which runs the same listener and selection logic
                    // as a user tap.
                    if (leftParams == null) return;
                    String activedId = null;
                    try {
                        JSONObject jsonData = (JSONObject) data;
                        activedId = jsonData.optString("id");
                        if (activedId == null) return;
                    } catch (Exception e) {
                        return;
                    }
                    for (LeftButtonParams leftButtonParams : leftParams) {
                        if (activedId.equals(leftButtonParams.getId())) {
                            LeftButtonParams paramData = leftButtonParams;
                            paramData.getButtonView().performClick();
                        }
                    }
                });
            } else if ("resetTitle".equals(id)) {
                AndroidKt.runOnUiThread(this, () -> {
                    // Drops the left button list and resets the title bar, then re-applies its
                    // visibility.
                    leftParams = new ArrayList<>();
                    titledLL.reset();
                    setTitleVisibility(titledLL.getTitleBar().getVisibility() == View.VISIBLE);
                });
            } else if ("statusFakeBarColor".equals(id)) {
                // Not posted to the UI thread: the colour is parsed, its lightness is recorded for
                // handleStatusBar, and the fake status bar colour is set directly.
                int color = AndroidKt.parseColor((String) data);
                statusBarIsLight = CMPStatusBarUtiles.isWhiteEnough(color);
                getFakeStatus().setStatusColor(color);
            } else if ("setTitleBarDefaultStyle".equals(id)) {
                // "backgroundColor" sets both the title bar default and the fake status bar, and
                // "color" sets the title text colour. An invalid colour throws and the catch skips
                // whatever comes after it.
                AndroidKt.runOnUiThread(this, () -> {
                    try {
                        JSONObject jsonData = (JSONObject) data;
                        String tempBg = jsonData.optString("backgroundColor");
                        String tempTc = jsonData.optString("color");
                        if (!StringUtils.isEmpty(tempBg)) {
                            titledLL.setDefBgColor(Color.parseColor(tempBg));
                            titledLL.getFakeStatusBar().setStatusColor(Color.parseColor(tempBg));
                        }
                        if (!StringUtils.isEmpty(tempTc)) {
                            titledLL.setDefTextColor(Color.parseColor(tempTc));
                            titledLL.getTitleTv().setTextColor(Color.parseColor(tempTc));
                        }
                    } catch (Exception e) {
                    }
                });
            } else if ("hideTitleDivider".equals(id)) {
                AndroidKt.runOnUiThread(this, () -> {
                    // A value of 1 hides the divider under the title bar; any other integer shows
                    // it.
                    titledLL.getDivider().setVisibility((Integer) data == 1 ? View.GONE : View.VISIBLE);
                });
            }
        }
        return null;
    }

    /**
     * The single-argument form rejects empty titles.
     */
    protected void setTitle(String title) {
        setTitle(title, true);
    }

    /**
     * finalTitle wins over any argument. Titles containing "?", "/" or ".html" (in any case) are
     * dropped, as are repeats of cacheTitle and, when emptyCheck is set, empty ones. The text is
     * written 80 ms later on the UI thread and a pending write is disposed first, so "A" then "B"
     * within 80 ms shows only "B".
     */
    protected void setTitle(String title, boolean emptyCheck) {
        if (!TextUtils.isEmpty(finalTitle)) {
            cacheDisposable = AndroidUtil.delayThenRunOnUiThreadWithRet(80, () -> titledLL.getTitleTv().setText(finalTitle));
            return;
        }
        //处理一下标题没有就把url当做标题的情况（appView.getTitle()）。
        if (title.contains("?") || title.contains("/") || title.toLowerCase().contains(".html")) {
            return;
        }
        if (cacheTitle.equals(title)) {
            return;
        } else if(emptyCheck && title.isEmpty()) {
            return;
        }
        cacheTitle = title;
        if (cacheDisposable != null && !cacheDisposable.isDisposed())
            cacheDisposable.dispose();
        cacheDisposable = AndroidUtil.delayThenRunOnUiThreadWithRet(80, () -> titledLL.getTitleTv().setText(cacheTitle.trim()));
    }

    /**
     * True only when the useNativebanner query parameter is exactly "1". A null URL, or a URI with
     * no query part that can be read, throws inside the try and gives false.
     */
    public boolean isNativebanner(String url) {
        try {
        	return "1".equals(Uri.parse(url).getQueryParameter("useNativebanner"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        	return false;
        }
    }


    /**
     * 判断相当于是否为根节点网页（以true为根节点，false为子节点）
     */
    public boolean isCurRootPage() {
        if (appView == null) {
            return true;
        }
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1)) {
            // The stack is formatted as JSON only when the log call actually runs.
            LogUtils.i("pageStack", () -> LogUtils.getFormattedJson(pageInfoStack));
            return pageInfoStack.size() > 1 ? false : true;
        } else {
            int index = 0;
            String historyUrl;
            do {
                historyUrl = appView.getHistoryByIndex(index);
                index++;
            } while (historyUrl != null && historyUrl.contains("m3-transit-page.html"));
            //如果当前historyUrl存在并且与当前webView的url不相同即为子节点网页,反之（当前historyUrl为null或者与当前页面的Url相同）为根节点网页

            return StringUtils.isEmpty(historyUrl) || appView.getCurrUrl().startsWith(historyUrl);
        }
    }


    /**
     * 处理点击返回按钮
     *
     * @description Handle the back button
     */
    private boolean handerBackKey() {
        closeAllScreen();
        if (appView != null) {
            // Check if there is some JavaScript callback to handle the back button.
            // If so, notify it and stop here.
            // This allows the JavaScript to overwrite the original code.
            if (appView.isButtonPlumbedToJs(KeyEvent.KEYCODE_BACK)) {
                appView.sendJavascriptEvent("backbutton");
                return true;
            }

            // If not, then let's see if Android can handle the back button by itself.
            else if (appView.canGoBack()) {
                int index = 0;
                String lastUrl = null;
                String nextToLast = null;
                String history = null;
                do {
                    if (history == null || !history.equals(appView.getHistoryByIndex(index))) {
                        lastUrl = history;
                        history = appView.getHistoryByIndex(index);
                        if (history != null) {
                            nextToLast = lastUrl;
                        }
                    }
                    index++;
                } while (history != null);

                if ((nextToLast != null) && (!"file:///android_asset/blank.html".equals(nextToLast))) {
                    appView.backHistory();
                    return true;
                }
            }
        }
        // Nothing else handled the key, so one page is popped and the key counts as consumed.
        return destorySelf();
    }

    public boolean destorySelf() {
        return destorySelf(1);
    }

    /**
     * Pops backCount pages, with the clear flag set so the tablet detail area is cleared as well,
     * then leaves full screen if this fragment entered it; the result is always true.
     */
    public boolean destorySelf(int backCount) {
        popPage(backCount, "", true, true);
        closeAllScreen();
        return true;
    }

    /**
     * Leaves full screen only if this fragment's page added the full-screen button, the tablet
     * activity is in full-screen mode and this fragment is outside the list area.
     */
    public void closeAllScreen() {
        if (isOpenScreen && getActivity() instanceof PadMainActivity && ((PadMainActivity) getActivity()).isFullScreenMode() && !((PadMainActivity) getActivity()).isFragmentInListArea(this)) {
            AndroidKt.runOnUiThread(this, () -> ((PadMainActivity) getActivity()).switchFullScreen(false));
        }
    }

    /**
     * Set by loadInside when the current page gets the full-screen button, and cleared for pages
     * that do not.
     */
    private boolean isOpenScreen;

    @Override
    public boolean handlePhysicalBack() {
        if (delayBack) return true;
        if (super.handlePhysicalBack()) return true;
        return handerBackKey();
    }

    /**
     * 替换当前页
     */
    public void replaceTop(StackPageInfo info) {
        if (!pageInfoStack.empty()) {
            pageInfoStack.pop();
        }
        if (pageInfoStack.isEmpty() && appView != null) {
            appView.clearHistory();
        }
        pageInfoStack.push(info);
        curPageInfo = info;
        if (getContext() == null) return;
        AndroidKt.runOnUiThread(this, () -> {
            this.loadUrl(info.getUrl());
            setTitleVisibility(info.isUserNativebanner());
            if (info.showOrientationButton) {
                showOrientationButton();
            }
        });
    }

    /**
     * 加载Fragment内部的网页
     */
    public void loadInside(StackPageInfo info) {
        if (info == null || info.getUrl() == null) {
            return;
        }
        if (!pageInfoStack.isEmpty() && info.getUrl().equals(pageInfoStack.lastElement().getUrl())) {
            pageInfoStack.pop();
        }
        if (info.isInStack()) {
            pageInfoStack.push(info);
        }
        curPageInfo = info;
        if (pageInfoStack.size() >= 2 && getActivity() instanceof WebViewActivity) {
            ((WebViewActivity) getActivity()).setSwipeAble(false);
        }
        AndroidKt.runOnUiThread(this, () -> {
            this.loadUrl(info.getUrl());
            setTitleVisibility(info.isUserNativebanner());
            if (info.showOrientationButton) {
                showOrientationButton();
            }
            // Shows the cached title straight away, without waiting for the page to report one.
            titledLL.getTitleTv().setText(cacheTitle.trim());
            //设置最右侧的按钮
            if (info.isSupportOSystemShare) {// 分享按钮
                ImageView iconView = titledLL.getRightIvInstance();
                iconView.setPadding(DisplayUtil.dip2px(8), DisplayUtil.dip2px(12), DisplayUtil.dip2px(8), DisplayUtil.dip2px(12));
                GlideApp.with(this).load(R.drawable.share_more_icon).into(iconView);
                iconView.setColorFilter(getResources().getColor(TitledLinearLayout.getTitleDefColorRes()));
                titledLL.getRightLL().addView(iconView);
                iconView.setOnClickListener(v -> {
                    BottomPopupUtils bottomPopupUtils = new BottomPopupUtils();
                    bottomPopupUtils.openDialogChorme(getActivity(), appView.getView() == null ? 0 : appView.getView().getWidth(), info.getUrl(), null);
                });
            }
            // The full-screen text button is added only on tablets; it toggles the tablet
            // activity's full-screen mode and sets isOpenScreen so closing the page can undo it.
            if (curPageInfo.isFullscreenBtn() && DeviceUtils.isPad(getActivity())) {//全屏按钮
                TextView iconView = titledLL.getRightTvInstance();
                iconView.setPadding(DisplayUtil.dip2px(8), DisplayUtil.dip2px(12), DisplayUtil.dip2px(8), DisplayUtil.dip2px(12));
                iconView.setText("全屏");
                isOpenScreen = true;
                titledLL.getRightLL().addView(iconView);
                iconView.setOnClickListener(v -> {
                    if (getActivity() instanceof PadMainActivity && !((PadMainActivity) getActivity()).isFragmentInListArea(this)) {
                        AndroidKt.runOnUiThread(this, () -> ((PadMainActivity) getActivity()).switchFullScreen(!((PadMainActivity) getActivity()).getFullScreenMode()));
                    }
                });
            } else {
                isOpenScreen = false;
            }
            // The download button goes at index 0, so it is the first view in the right area,
            // ahead of any share or full-screen buttons.
            if (curPageInfo.isDownLoadFile()) {//下载本地按钮
                ImageView iconView = titledLL.getRightIvInstance();
                iconView.setPadding(DisplayUtil.dip2px(8), DisplayUtil.dip2px(12), DisplayUtil.dip2px(8), DisplayUtil.dip2px(12));
                GlideApp.with(this).load(R.drawable.icon_file_download).into(iconView);
                iconView.setColorFilter(getResources().getColor(TitledLinearLayout.getTitleDefColorRes()));
                titledLL.getRightLL().addView(iconView, 0);
                iconView.setOnClickListener(v -> initDownload());
            }
        });
    }

    /**
     * Closes the fragment when the stack is empty; when the current page was never pushed, reloads
     * the stack's top entry instead.
     */
    public void clearNonStackPage() {
        if (pageInfoStack.size() == 0) {
            destorySelf();
        } else if (curPageInfo != null && !curPageInfo.isInStack()) {
            loadInside(pageInfoStack.peek());
        }
    }

    /**
     * Adds the rotate button and makes the right area and title layout visible; a click asks for
     * landscape when the screen is in portrait and for portrait when it is in landscape.
     */
    protected void showOrientationButton() {
        if (titledLL != null) {
            showLocalOreintationButton = true;
            localOrientationButton = titledLL.getRightIvInstance();
            localOrientationButton.setImageResource(ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0) ? R.drawable.land_80 : R.drawable.switch_direction);
            localOrientationButton.setColorFilter(getResources().getColor(TitledLinearLayout.getTitleDefColorRes()));
            titledLL.getRightLL().setVisibility(View.VISIBLE);
            titledLL.getRightLL().addView(localOrientationButton);
            titledLL.setVisibility(View.VISIBLE);

            localOrientationButton.setOnClickListener(v -> {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    M3OrientationControl.routeScreenOrientation(getActivity(), "portrait");
                } else {
                    M3OrientationControl.routeScreenOrientation(getActivity(), "landscape");
                }
            });
        }
    }

    protected void setTitleVisibility(boolean isVisible) {
        titledLL.getTitleBar().setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * count below 0 does nothing; 0 passes backParam to the top entry. A count at least the stack
     * size empties it and passes the rest to listeners, so size 2 and count 3 give rest 1; with no
     * listeners a non-main activity is finished. A smaller count pops that many entries and
     * reloads the one left on top.
     */
    public void popPage(int count, String backParam, boolean needCallPop, boolean clear) {
        if (count <= 0) {
            // the page a page on top of it left: it keeps what that page handed back
            if (count == 0 && !pageInfoStack.empty()) {
                pageInfoStack.peek().setBackParam(backParam);
                curPageInfo = pageInfoStack.peek();
            }
            return;
        }
        if (count >= pageInfoStack.size()) {
            int rest = count - pageInfoStack.size();
            pageInfoStack.clear();
            if (onRootRemoveNotifiers.size() > 0) {
                if (getActivity() != null) {
                    for (PopPageListener listener : onRootRemoveNotifiers) {
                        // Each listener gets the same leftover count, back parameter and clear
                        // flag, posted to the UI thread.
                        AndroidKt.runOnUiThread(this, () -> listener.onPop(rest, backParam, clear));
                    }
                }
                onRootRemoveNotifiers.clear();
            } else {
                if (getActivity() != null && !(getActivity() instanceof MainActivity)) {
                    getActivity().finish();
                }
            }
            return;
        }
        // count is below the stack size here, so at least one entry is left to peek at after
        // popping.
        for (int i = 0; i < count; i++) {
            pageInfoStack.pop();
        }
        // With clear set on the tablet activity, the detail area is cleared for this fragment.
        if (clear && getActivity() instanceof PadMainActivity) {
            ((PadMainActivity) getActivity()).clearCurDetail(this);
        }
        //记录返回到的页面的backParam
        pageInfoStack.peek().setBackParam(backParam);
        curPageInfo = pageInfoStack.peek(); // 用来传参数使用的
        AndroidKt.runOnUiThread(this, () -> {
            // Web history is cleared before the returned-to page loads, so going back cannot reach
            // the popped pages.
            appView.clearHistory();
            loadUrl(curPageInfo.getUrl());
            if (pageInfoStack.size() > 0) {
                setTitleVisibility(pageInfoStack.peek().isUserNativebanner());
            }
        });
    }

    /**
     * Return string Params;
     */
    public String getParams() {
        if (curPageInfo != null && curPageInfo.getParam() != null) {
            return curPageInfo.getParam();
        }
        return "";
    }

    /**
     * Return string BackParams;
     */
    public String getBackParams() {
        if (curPageInfo != null && curPageInfo.getBackParam() != null) {
            return curPageInfo.getBackParam();
        }
        return "";
    }

    /**
     * After the fake status bar is handled, the system status bar text style is set only when
     * there is no fake bar, using the colour the page set or else the default white_bg colour.
     */
    public void handleStatusBar() {
        if (getActivity() == null) return;
        handleFakeStatusBar();
        if (getFakeStatus() == null) {// 无虚拟状态栏
            boolean isLight = statusBarIsLight == null ? CMPStatusBarUtiles.isWhiteEnough(getResources().getColor(R.color.white_bg)) : statusBarIsLight;
            CMPStatusBarUtiles.setStatusBarTextStyle(getActivity().getWindow(), isLight);
        }
    }

    /**
     * Null when there is no server info or the lookup throws IndexOutOfBoundsException; the caller
     * then shows a no-app toast.
     */
    private static DesktopAppInfo getDesktopAppInfo() {
        DesktopAppInfo desktopAppInfo = null;
        try {
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            if (serverInfo != null) {
                desktopAppInfo = serverInfo.getHandleDesktopAppInfo();
            }
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e("未找到快捷方式的应用模块");
            e.printStackTrace();
        }
        return desktopAppInfo;
    }

    /**
     * Chooses one of three paths from the intent extras: a desktop shortcut, a push message, or an
     * ordinary URL (split into H5 and other). isFromNative and isWebOffice are read first because
     * loadUrl uses them.
     */
    public void loadIntent(Intent intent) {
        if (view != null) {
            view.requestFocus();
        }
        if (intent != null) {
            StackPageInfo info = CMPIntentUtil.getStackInfoFromIntent(intent);
            //获取isFromNative值
            isFromNative = intent.getBooleanExtra("isFromNative", true);
            isWebOffice = intent.getBooleanExtra("isWebOffice", false);
            if (intent.hasExtra("isShortcut") && intent.getBooleanExtra("isShortcut", false)) {
                // Shortcut path: the app's path and manifest give the URL, which is the app path,
                // a slash and the manifest's "phone" entry.
                M3OrientationControl.setOrientationByScreen(cordovaInterface.getActivity(), false);
                DesktopAppInfo desktopAppInfo = getDesktopAppInfo();
                if (desktopAppInfo != null) {
                    String appId = desktopAppInfo.getAppId();
                    String version = desktopAppInfo.getVersion();
                    AppBean app1 = MAppManager.getAppPath(appId, version);
                    String url1 = app1 == null ? null : app1.getAppPath();
                    if (url1 != null) {
                        // 去掉 file:// 前缀
                        String path1 = url1.substring(7);
                        JSONObject manifest1;
                        try {
                            manifest1 = ManifestUtile.getManifest(path1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastCommonUtil.showToast(cordovaInterface.getActivity().getString(R.string.no_relevant_app));
                            return;
                        }
                        if (manifest1 != null) {
                            String entry1 = manifest1.optJSONObject("entry").optString("phone");
                            String handleRelaceUrl1 = url1 + "/" + entry1;
                            info.setUserNativebanner(isNativebanner(handleRelaceUrl1));
                            info.setUrl(handleRelaceUrl1);
                            this.loadInside(info);
                        }
                    } else {
                        LogUtils.e("打开应用快捷失败，加载不到对应模块");
                        ToastCommonUtil.showToast(cordovaInterface.getActivity().getString(R.string.file_path_empty));
                    }
                } else {
                    ToastCommonUtil.showToast(cordovaInterface.getActivity().getString(R.string.no_relevant_app));
                }
            } else if (intent.hasExtra("isPush") && intent.getBooleanExtra("isPush", false)) {
                // Push path: the manifest's handleRemoteNotifi entry is turned into a local URL
                // and loaded directly, without adding a stack entry.
                M3OrientationControl.setOrientationByScreen(getActivity(), false);
                PushMsgAppInfo appInfo = getPushMsgAppInfo();
                if (appInfo != null) {
                    String appId = appInfo.getAppId();
                    String version = appInfo.getVersion();
                    AppBean transitApp = MAppManager.getAppPath(appId, version);
                    String transitAppUrl = transitApp == null ? null : transitApp.getAppPath();
                    if (transitAppUrl != null) {
                        // 去掉 file:// 前缀
                        String path = transitAppUrl.substring(7, transitAppUrl.length());
                        JSONObject manifest;
                        try {
                            manifest = ManifestUtile.getManifest(path);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AndroidKt.toast(R.string.read_manifest_error);
                            return;
                        }
                        if (manifest != null) {
                            String entry = manifest.optJSONObject("entry").optString("handleRemoteNotifi");
                            String nativeUrl = transitAppUrl + "/" + entry;
                            // The native banner flag is read from the converted URL, so it follows
                            // that URL's query.
                            String url = M3UrlUtile.getM3LocalUrl(nativeUrl, 1);
                            boolean useNativebanner = isNativebanner(url);
                            loadUrl(url);
                            setTitleVisibility(useNativebanner);
                        }
                    } else {
                        AndroidKt.toast(cordovaInterface.getActivity().getString(R.string.no_relevant_app) + appId + " " + version);
                    }
                } else {
                    AndroidKt.toast(cordovaInterface.getActivity().getString(R.string.no_relevant_app));
                }
            } else {
                if (intent.hasExtra("isH5")) {
                    // The robot button is shown or hidden on WebViewActivity or MainActivity,
                    // whichever hosts the fragment.
                    if (intent.hasExtra("showrobort")) {
                        boolean showRobort = intent.getBooleanExtra("showrobort", false);
                        if (getActivity() != null && getActivity() instanceof WebViewActivity) {
                            if (showRobort) {
                                ((WebViewActivity) getActivity()).showRobortButton();
                            } else {
                                ((WebViewActivity) getActivity()).hideRobortButton();
                            }
                        } else if (getActivity() != null && getActivity() instanceof MainActivity) {
                            if (showRobort) {
                                ((MainActivity) getActivity()).showRobortButton();
                            } else {
                                ((MainActivity) getActivity()).hideRobortButton();
                            }
                        }
                    }
                    String url1 = intent.getStringExtra("url");
                    // If the rewrite throws, a toast shows the error and the original URL is still
                    // used.
                    if (UrlInterceptParserUtil.shouldRepalceLoadUrl(url1)) {
                        try {
                            url1 = UrlInterceptParserUtil.ReplaceLoadUrl(url1);
                        } catch (Exception e) {
                            ToastCommonUtil.showToast(cordovaInterface.getActivity().getString(R.string.error) + e.toString());
                        }
                    }
                    info.setUserNativebanner(isNativebanner(url1));
                    M3OrientationControl.setOrientation(cordovaInterface.getActivity(), url1);
                    // A null or empty URL gets an error toast and nothing is loaded.
                    if (url1 != null && !url1.equals("")) {
                        info.setUrl(url1);
                        loadInside(info);
                    } else {
                        ToastCommonUtil.showToast(cordovaInterface.getActivity().getString(R.string.url_illegal_error));
                    }

                } else {
                    // This path casts the activity to WebViewActivity whenever the showrobort
                    // extra is present.
                    if (intent.hasExtra("showrobort")) {
                        boolean showRobort = intent.getBooleanExtra("showrobort", false);
                        if (showRobort) {
                            ((WebViewActivity) getActivity()).showRobortButton();
                        } else {
                            ((WebViewActivity) getActivity()).hideRobortButton();
                        }
                    }
                    // The URL comes from the "url" extra, falling back to the stack info's URL; if
                    // both are empty nothing loads.
                    String url1 = intent.getStringExtra("url");
                    if (StringUtils.isEmpty(url1)) {
                        url1 = info.getUrl();
                    }
                    if (StringUtils.isEmpty(url1)) {//跳到这里则url从intent和StackPageInfo中都没有获得，无效直接return
                        return;
                    }
                    String title = intent.getStringExtra("header");
                    // A finalTitle pins the title, so later setTitle calls keep showing it.
                    finalTitle = intent.getStringExtra("finalTitle");

                    boolean useNativebanner = intent.getBooleanExtra("useNativebanner", false);
                    boolean isUpgraPSW = intent.getBooleanExtra("setLocalStorage", false);
                    // The native banner is used if the stack info, the URL's query or the
                    // useNativebanner extra asks for it.
                    info.setUserNativebanner(info.isUserNativebanner() || isNativebanner(url1) || useNativebanner);
                    M3OrientationControl.setOrientation(cordovaInterface.getActivity(), url1);
                    // A header that is empty or the literal text "header" leaves the title alone.
                    if (title != null && !title.equals("") && !title.equals("header")) {
                        setTitle(title);
                    }
                    if (!url1.equals("")) {
                        if (UrlInterceptParserUtil.shouldRepalceLoadUrl(url1)) {
                            try {
                                url1 = UrlInterceptParserUtil.ReplaceLoadUrl(url1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // With setLocalStorage set and a query present, the query parameters
                        // become {"data": {name: value, ...}}. A generated page stores that in
                        // localStorage under cmp-href-history and then redirects to the URL; a URL
                        // with no query parameters skips this and loads normally.
                        if (isUpgraPSW) {
                            Uri uri = Uri.parse(url1);
                            Set<String> keys = uri.getQueryParameterNames();
                            JSONObject params = null;
                            if (keys != null && keys.size() > 0) {
                                params = new JSONObject();
                                try {
                                    Iterator<String> iterator = keys.iterator();
                                    String key;
                                    while (iterator.hasNext()) {
                                        key = iterator.next();
                                        params.put(key, uri.getQueryParameter(key));
                                    }
                                   // The collected parameters are wrapped under a single "data"
                                   // key.
                                   params= new JSONObject().put("data", params);
                                } catch (JSONException e) {
                                    params = null;
                                    e.printStackTrace();
                                }
                            }
                            if (params != null) {
                                // 写入单引号包裹的JS字符串前转义
                                String storageValue = params.toString().replace("\\", "\\\\").replace("'", "\\'");
                                // "</" is also escaped so the URL cannot close the inline script
                                // element early.
                                String jumpUrl = url1.replace("\\", "\\\\").replace("'", "\\'").replace("</", "<\\/");
                                String html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
                                        "<script>localStorage.setItem('cmp-href-history','" + storageValue + "');" +
                                        "window.location.href='" + jumpUrl + "';" +
                                        "</script></head><body></body></html>";
                                // The jump page is written to a fixed cache file name, so each use
                                // overwrites the last one.
                                File file = FilePathUtils.getDataCache(cordovaInterface.getActivity());
                                file = new File(file, "jump.html");
                                FileUtils.writeFile(file.getAbsolutePath(), html);
                                info.setUrl("file://" + file.getAbsolutePath());
                                loadInside(info);
                                return;
                            }
                        }
                        // 转义URL中的花括号
                        try {
                            // replaceAll takes a regular expression, hence the escaped braces;
                            // "a={x}" becomes "a=%7Bx%7D".
                            url1 = url1.replaceAll("\\{", "%7B");
                            url1 = url1.replaceAll("\\}", "%7D");
                        } catch (Exception e) {
                        }
                        info.setUrl(url1);
                        loadInside(info);
                    }
                }
            }
        }
    }

    /**
     * Same lookup as getDesktopAppInfo but for the app that handles push messages.
     */
    private static PushMsgAppInfo getPushMsgAppInfo() {
        PushMsgAppInfo desktopAppInfo = null;
        try {
            ServerInfo serverInfo = ServerInfoManager.getServerInfo();
            if (serverInfo != null) {
                desktopAppInfo = serverInfo.getHandlePushMsgAppInfo();
            }
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e("未找到处理消息的应用模块");
            e.printStackTrace();
        }
        return desktopAppInfo;
    }

    /**
     * Listeners are notified at most once: popPage clears the list after the stack empties, and
     * reSet clears it too.
     */
    public void addOnRootRemoveNotifier(PopPageListener listener) {
        onRootRemoveNotifiers.add(listener);
    }

    public boolean isLocked() {
        return isLocked;
    }

    /**
     * 申请存储权限后下载当前页参数中的文件
     */
    private void initDownload() {
        if (isDownloading)
            return;
        AndPermission.with(getActivity())
                .requestCode(104)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale((requestCode, rationale) -> AndPermission.rationaleDialog(getActivity(), rationale).show())
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        if (requestCode == 104) {
                            String paramsJsonStr = curPageInfo.getParam();
                            if (TextUtils.isEmpty(paramsJsonStr))
                                return;
                            try {
                                JSONArray paramsJsonArray = new JSONArray(paramsJsonStr);
                                isDownloading = true;
                                RongOnLineOpenFileUtil.downloadFile(getContext(), paramsJsonArray, success -> {
                                    isDownloading = false;
                                    if (success)
                                        getActivity().runOnUiThread(() -> ToastCommonUtil.showToast(getContext().getString(R.string.share_to_file_hint)));
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // A denied permission shows the settings dialog with the file-permission
                        // explanation.
                        AndPermission.defaultSettingDialog(getActivity())
                                .setContent(getActivity().getString(R.string.file_permission) + " " + getActivity().getString(R.string.permission_message_permission_failed))
                                .show();
                    }
                }).start();
    }

    /**
     * Each call sets delayBack and starts its own Timer, whose task clears the flag after 800 ms
     * and cancels that Timer so its thread ends.
     */
    public void doDelayBack() {
        delayBack = true;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                delayBack = false;
                timer.cancel();
            }
        }, 800);
    }

    public void supportOSystemShare(String url) {
    }

    /**
     * Told when popPage removes the last stack entry: count is how many pops were left over, param
     * is the back parameter, clear is passed through from popPage.
     */
    public interface PopPageListener {
        void onPop(int count, String param, boolean clear);
    }
}

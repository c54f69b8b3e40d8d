/*
 * Routes the app's screen changes: back to the load screen, restarting the main screen, the
 * smart-message popup, and opening web pages. Web pages open in WebViewActivity or
 * StackWebViewActivity, load in place on PadMainActivity, or load inside a FragmentWeb. Every web
 * launcher except startSelectPersonWebView runs the same gates first: an update URL shows a
 * progress toast, a running update shows a hint, and a repeat launch from the same context within
 * a short window is dropped. The time and context of the last accepted launch live in the static
 * lastStart and lastStartContext. Intents carry the page in "url" and "pageInfo" extras, which
 * getStackInfoFromIntent and isUpdateUrl read back.
 */
package com.rentedex.cmp.utiles.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.utils.RepeatLoginUtil;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.entity.StackPageInfo;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.m3_base.utils.UrlInterceptParserUtil;
import com.rentedex.cmp.manager.app.ServerAppInfoManager;
import com.rentedex.cmp.manager.updateapp.AutomergeHtmlUtile;
import com.rentedex.cmp.manager.updateapp.CMPCheckUpdate;
import com.rentedex.cmp.speech.domain.util.XiaoZhiUtil;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.SelectPersonActivity;
import com.rentedex.cmp.ui.StackWebViewActivity;
import com.rentedex.cmp.ui.WebViewActivity;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.PadMainActivity;
import com.rentedex.cmp.ui.main.conversation.MessagePopActivity;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;
import com.rentedex.cmp.ui.main.utile.MainActivityUtile;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

public class CMPIntentUtil {
    /**
     * Time in milliseconds of the last web launch that passed the debounce, shared by all launch
     * paths; it is read together with lastStartContext to drop rapid repeat taps.
     */
    private static long lastStart;

    /**
     * Held softly so the static field does not keep a finished activity alive; once the reference
     * is cleared, get() returns null, no context matches it, and the debounce no longer applies.
     */
    private static SoftReference<Context> lastStartContext;

    /**
     * Keeps the saved user and sends autoLogin=false to the load screen.
     */
    public static void toLoginActivity(Activity activity) {
        toLoginActivity(activity, false, false);
    }

    /**
     * Returns at once when already on LoadActivity, so the load screen never restarts itself.
     * Voice wake-up is stopped and its login state cleared before the launch, even if the activity
     * turns out to be destroyed.
     */
    public static void toLoginActivity(Activity activity, boolean clearUser, boolean autoLogin) {
        if (activity instanceof LoadActivity) {
            return;
        }
        if (clearUser == true) {
            CMPUserInfoManager.clearUserInfo();
        }
        XiaoZhiUtil.stopWeakUp(activity);
        XiaoZhiUtil.logOutClear();
        // Any exception from the launch is swallowed. User data may already have been cleared by
        // then.
        try {
            if (!activity.isDestroyed()) {
                Intent intent = new Intent(activity,
                        LoadActivity.class);
                // NEW_TASK plus CLEAR_TASK empties the back stack, so Back cannot return to pages
                // of the old session.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (autoLogin) {
                    intent.putExtra("autoLogin", true);
                } else {
                    intent.putExtra("autoLogin", false);
                }
                activity.startActivity(intent);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Works like toLoginActivity but adds a "nullToLoad" extra and logs each outcome. On success
     * it logs once and returns. A destroyed activity or an exception logs its reason and then
     * falls through to the final general log line.
     */
    public static void toLadActivity(Activity activity, boolean clearUser, boolean autoLogin) {
        if (activity instanceof LoadActivity) {
            return;
        }
        if (clearUser == true) {
            CMPUserInfoManager.clearUserInfo();
        }
        XiaoZhiUtil.stopWeakUp(activity);
        XiaoZhiUtil.logOutClear();
        try {
            if (!activity.isDestroyed()) {
                Intent intent = new Intent(activity, LoadActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (autoLogin) {
                    intent.putExtra("autoLogin", true);
                } else {
                    intent.putExtra("autoLogin", false);
                }
                intent.putExtra("nullToLoad", "true----");
                activity.startActivity(intent);
                RepeatLoginUtil.doLog1("回收后正常拉起首页");
                return;
            } else {
                RepeatLoginUtil.doLog1("回收后拉起首页没有正确： TopActivity 关闭了。");
            }
        } catch (Exception e) {
            RepeatLoginUtil.doLog1("回收后拉起首页没有正确： " + e.getMessage());
        }
        RepeatLoginUtil.doLog1("回收后拉起首页没有正确");

    }

    /**
     * Chooses PadMainActivity or MainActivity from the layout check and starts it in a fresh task,
     * discarding every activity above it.
     */
    public static void reCreateMainActivity(Activity activity) {
        Intent intent = new Intent();
        if (FeatureSupportControl.isPadLayout(activity)) {
            intent.setClass(activity, PadMainActivity.class);
        } else {
            intent.setClass(activity, MainActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * 打开智能消息弹窗
     *
     * @param activity
     * @param obj
     */
    public static void toMessagePopActivity(Activity activity, Object obj) {

        // Does nothing unless both arguments are non-null and MainActivityUtile.showSmartPOP is
        // on. The message is passed as obj.toString().
        if (obj != null && activity != null) {
            if (MainActivityUtile.showSmartPOP == true) {
                Intent intent = new Intent();
                intent.setClass(activity, MessagePopActivity.class);
                intent.putExtra("intelligent_message", obj.toString());
                activity.startActivity(intent);
            }
        }
    }


    public static void startWebViewActivity(Context context, Intent intent) {
        startWebViewActivity(context, null, intent);
    }

    /**
     * 如果有部分页面可能需要StackWebViewActivity，有的只需要WebViewActivity
     * 统一打开新页面入口
     *
     * @param context
     * @param fragment
     * @param intent
     */
    public static void startWebViewActivity(Context context, Fragment fragment, Intent intent) {
        // Gates run in order: update URL, then update in progress, then debounce. Each gate
        // returns without launching.
        if (isUpdateUrl(intent)) {
            AndroidKt.toast(context.getString(R.string.header_update_message, MAppManager.updateProcess));
            return;
        }

        if (CMPCheckUpdate.isUpdating()) {
            ToastCommonUtil.showToast(context.getString(R.string.app_string_updating_hint));
            return;
        }

        // Same-context launches less than 1500 ms apart are dropped. Example: an accepted launch
        // at t=10000 and a tap at t=11200 give 1200 < 1500, so it is dropped, while a tap at
        // t=11600 passes. On the stack path this method does not record the time itself;
        // startStackWebView applies its own 500 or 1000 ms window and records it.
        if (lastStartContext != null && lastStartContext.get() == context) {
            if (System.currentTimeMillis() - lastStart < 1500) {
                return;
            }
        }

        // When versionCompare reports true for V_7_1, the stack launcher takes over; otherwise the
        // page opens in WebViewActivity.
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1)) {
            startStackWebView(context, fragment, intent);
        } else {
            lastStart = System.currentTimeMillis();
            lastStartContext = new SoftReference<>(context);
            intent.setClass(context, WebViewActivity.class);
            // Android requires NEW_TASK to start an activity from a context that is not an
            // Activity, such as the application context.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public static void startWebViewActivityForResult(Activity activity, Intent intent, int requestCode) {
        startWebViewActivityForResult(activity, null, intent, requestCode);
    }

    /**
     * 支持跨应用跳转
     *
     * @param context
     * @param appId
     * @param params
     * @param from
     * @param openApi
     * @param action
     */
    public static void startAppWebview(Context context, String appId, String params, String from, String openApi, String action) {
        // Marks the page as H5 and carries both the URL and the full StackPageInfo, so the stack
        // page receives the JSON request data.
        Intent intent = new Intent();
        intent.putExtra("isH5", true);
        StackPageInfo pageInfo = getStartAppPageInfo(appId, params, from, openApi, action);
        intent.putExtra("url", pageInfo.getUrl());
        intent.putExtra("pageInfo", pageInfo);
        startStackWebView(context, intent);
    }

    /**
     * Packs appId, from, openApi, action and params into JSON that serves as the page data for a
     * fixed access page. The URL may be rewritten by UrlInterceptParserUtil; if the rewrite
     * throws, the original is kept. Returns null if building the JSON fails.
     */
    public static StackPageInfo getStartAppPageInfo(String appId, String params, String from, String openApi, String action) {
        try {
            JSONObject data = new JSONObject();
            String url = "http://cmp/v1.0.0/page/cmp-app-access.html";
            data.put("appId", appId);
            data.put("from", from);
            data.put("openApi", openApi);
            data.put("action", action);
            try {
                // params is nested as an object when it parses, otherwise stored as the raw
                // string. For example, {"id":1} becomes a nested object, while id=1 stays a
                // string.
                data.put("params", new JSONObject(params));
            } catch (Exception e) {
                data.put("params", params);
            }

            if (UrlInterceptParserUtil.shouldRepalceLoadUrl(url)) {
                try {
                    url = UrlInterceptParserUtil.ReplaceLoadUrl(url);
                } catch (Exception e) {

                }
            }
            return new StackPageInfo(url, data.toString(), "", true, true, true);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Shorthand with empty openApi and action.
     */
    public static void startAppWebview(Context context, String appId, String params, String from) {
        startAppWebview(context, appId, params, from, "", "");
    }

    public static void startWebViewActivityForResult(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        startWebViewActivityForResult(activity, fragment, intent, "", requestCode);
    }

    /**
     * Applies the same gates and 1500 ms window as startWebViewActivity. On the older-server path
     * it still opens StackWebViewActivity. The result goes to the fragment when one is given, so
     * that fragment's onActivityResult receives it.
     */
    public static void startWebViewActivityForResult(Activity activity, Fragment fragment, Intent intent, String message, int requestCode) {
        if (isUpdateUrl(intent)) {
            AndroidKt.toast(activity.getString(R.string.header_update_message, MAppManager.updateProcess));
            return;
        }

        if (CMPCheckUpdate.isUpdating()) {
            ToastCommonUtil.showToast(activity.getString(R.string.app_string_updating_hint));
            return;
        }

        if (lastStartContext != null && lastStartContext.get() == activity) {
            if (System.currentTimeMillis() - lastStart < 1500) {
                return;
            }
        }
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_1)) {
            // Passes requestCode through, so the caller's code reaches the fragment branch of the
            // stack launcher.
            startStackWebView(activity, fragment, intent, requestCode);
            return;
        }

        lastStart = System.currentTimeMillis();
        lastStartContext = new SoftReference<>(activity);
        intent.setClass(activity, StackWebViewActivity.class);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void startStackWebView(Context context, Intent intent) {
        startStackWebView(context, null, intent);
    }

    public static void startStackWebView(Context context, Fragment fragment, Intent intent) {
        startStackWebView(context, fragment, intent, null);
    }

    /**
     * Core stack launcher and the only path to the pad in-place loader; a null context is ignored.
     * The debounce window is 500 ms on PadMainActivity and 1000 ms elsewhere. The time is recorded
     * before any branch runs, so in-place loads and dropped overflow requests also restart the
     * window.
     */
    private static void startStackWebView(Context context, Fragment fragment, Intent intent, Integer requestCode) {
        if (context == null) return;

        if (isUpdateUrl(intent)) {
            AndroidKt.toast(context.getString(R.string.header_update_message, MAppManager.updateProcess));
            return;
        }

        if (CMPCheckUpdate.isUpdating()) {
            ToastCommonUtil.showToast(context.getString(R.string.app_string_updating_hint));
            return;
        }

        if (lastStartContext != null && lastStartContext.get() == context) {
            if (System.currentTimeMillis() - lastStart < (context instanceof PadMainActivity ? 500 : 1000)) {
                return;
            }
        }

        lastStart = System.currentTimeMillis();
        lastStartContext = new SoftReference<>(context);

        // On a pad, a page loads into the main screen's detail area on the UI thread. This does
        // not apply when the intent sets isShare, isPush or thirdParty to true; those still open a
        // separate activity. clearDetailPad defaults to false.
        if (context instanceof PadMainActivity &&
                !(intent.hasExtra("isShare") && intent.getBooleanExtra("isShare", false))
                && !(intent.hasExtra("isPush") && intent.getBooleanExtra("isPush", false))
                && !(intent.hasExtra("thirdParty") && intent.getBooleanExtra("thirdParty", false))) {
            // Notifies the current web fragment before another page replaces its content area.
            if (fragment instanceof FragmentWeb) {
                ((FragmentWeb) fragment).onStartAnotherPage();
            }
            ((PadMainActivity) context).runOnUiThread(() -> {
                ((PadMainActivity) context).loadStackPage(intent, intent.getBooleanExtra("clearDetailPad", false));
            });
        } else {
            // At most 10 StackWebViewActivity instances are opened. Beyond that, the page loads
            // inside the current FragmentWeb; with any other fragment or none, the request does
            // nothing.
            if (StackWebViewActivity.activityStack.size() < 10) {
                intent.setClass(context, StackWebViewActivity.class);
                if (fragment != null) {
                    if (requestCode != null) {
                        fragment.startActivityForResult(intent, requestCode);
                    } else {
                        // 4096 is the default request code. The activity branch below always uses
                        // 4096.
                        fragment.startActivityForResult(intent, 4096);
                    }
                } else if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 4096);
                } else {
                    // setFlags replaces any flags the caller had put on the intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } else {
                if (fragment instanceof FragmentWeb) {
                    ((FragmentWeb) fragment).loadInside(getStackInfoFromIntent(intent));
                }
            }
        }
    }

    /**
     * Same as startStackWebView without the pad in-place branch. While under the 10-page cap, it
     * always opens a separate StackWebViewActivity, even on PadMainActivity.
     */
    public static void startFullActivity(Context context, Fragment fragment, Intent intent, Integer requestCode) {
        if (context == null) return;

        if (isUpdateUrl(intent)) {
            AndroidKt.toast(context.getString(R.string.header_update_message, MAppManager.updateProcess));
            return;
        }

        if (CMPCheckUpdate.isUpdating()) {
            ToastCommonUtil.showToast(context.getString(R.string.app_string_updating_hint));
            return;
        }

        if (lastStartContext != null && lastStartContext.get() == context) {
            if (System.currentTimeMillis() - lastStart < (context instanceof PadMainActivity ? 500 : 1000)) {
                return;
            }
        }

        lastStart = System.currentTimeMillis();
        lastStartContext = new SoftReference<>(context);

        if (StackWebViewActivity.activityStack.size() < 10) {
            intent.setClass(context, StackWebViewActivity.class);
            if (fragment != null) {
                if (requestCode != null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    fragment.startActivityForResult(intent, 4096);
                }
            } else if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 4096);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            if (fragment instanceof FragmentWeb) {
                ((FragmentWeb) fragment).loadInside(getStackInfoFromIntent(intent));
            }
        }
    }

    /**
     * Opens a fixed organisation-selection page in SelectPersonActivity with no update gates and
     * no debounce. The result comes back with request code 4096 when started from an activity.
     */
    public static void startSelectPersonWebView(Context context, Intent intent) {
        String url = "http://cmp/v/page/cmp-common-page.html?ctrl=selectOrg4Webview";
        StackPageInfo pageInfo = new StackPageInfo(url, "", "", true, true, false);
        intent.putExtra("url", url);
        intent.putExtra("pageInfo", pageInfo);
        intent.setClass(context, SelectPersonActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 4096);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static String getSearchPath() {
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_6_1_SP2)) {
            if (!ServerAppInfoManager.hasPermissionsByAppKey("index")) {
                return M3UrlUtile.getM3LocalUrl("http://todo.m3.cmp/v1.0.0/layout/todo-search.html", 1);
            } else {
                return M3UrlUtile.getM3LocalUrl("http://fullsearch.v5.cmp/v1.0.0/layout/all-search.html", 1);
            }
        }
        return M3UrlUtile.getM3LocalUrl("http://todo.m3.cmp/v1.0.0/layout/all-search.html", 1);
    }

    /**
     * Prefers the serialized "pageInfo" extra. If it is absent, a page is built from the "url"
     * extra with empty data, and the URL may be null.
     */
    public static StackPageInfo getStackInfoFromIntent(Intent intent) {
        StackPageInfo pageInfo = (StackPageInfo) intent.getSerializableExtra("pageInfo");
        if (pageInfo == null) {
            pageInfo = new StackPageInfo(intent.getStringExtra("url"), "", "", false, true, false);
        }
        return pageInfo;
    }

    /**
     * An absent or empty URL is never an update URL; otherwise AutomergeHtmlUtile decides. Every
     * web launcher except startSelectPersonWebView checks this first.
     */
    public static boolean isUpdateUrl(Intent intent) {
        String url = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            return AutomergeHtmlUtile.isUpdateUrl(url);
        }

        return false;
    }
}

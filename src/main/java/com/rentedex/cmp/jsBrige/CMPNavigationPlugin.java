/*
 * Bridges named actions from web pages to native page navigation. syncExecute answers getParams
 * and getBackParams with strings, returned as a JSONObject when they parse as one. asyncExecute
 * handles page push and pop, swipe-back, pad split-view queries and closing the web view, and
 * answers through the CallbackContext. Behaviour depends on the host: PadMainActivity has list and
 * detail areas, FragmentWeb keeps its own page stack and parameters, and other hosts fall back to
 * finishing the activity or reloading the engine. The static paramsMap is shared by every plugin
 * instance. It is written when a page is replaced outside a FragmentWeb and read back by
 * getParams.
 */
package com.rentedex.cmp.jsBrige;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cmp.jsbridge.plugin.core.CmpBridge;
import cmp.jsbridge.util.Result;
import cmp.jsbridge.util.ResultError;
import cmp.jsbridge.util.ResultSuccess;

import com.rentedex.cmp.cmpex.CMPToJsErrorEntityUtile;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.common.utils.UrlUtils;
import com.rentedex.cmp.m3_base.entity.StackPageInfo;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.m3_base.utils.M3OrientationControl;
import com.rentedex.cmp.m3_base.utils.UrlInterceptParserUtil;
import com.rentedex.cmp.manager.updateapp.AutomergeHtmlUtile;
import com.rentedex.cmp.ui.WebViewActivity;
import com.rentedex.cmp.ui.main.MainActivity;
import com.rentedex.cmp.ui.main.PadMainActivity;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CMPNavigationPlugin extends CmpBridge {
    private final static String ACTION_GET_PARAMS = "getParams";
    private final static String ACTION_GET_BACK_PARAMS = "getBackParams";
    private final static String ACTION_SET_GESTURE = "setGestureBackState";
    private final static String ACTION_PUSH_PAGE = "pushPage";
    private final static String ACTION_POP_PAGE = "popPage";
    private final static String ACTION_HIDETITLEDIVIDER = "hideTitleDivider";
    private final static String ACTION_CLOSE_WEBVIEW = "webviewDestroy";
    private final static String ACTION_LOCKPAGEONPAD = "lockPageOnPad";
    private final static String ACTION_CLEARDETAILPAD = "clearDetailPad";
    private final static String ACTION_ISINDETAILPAD = "isInDetailPad";
    private final static String ACTION_ISDETAILEMPTY = "isDetailEmpty";
    /**
     * Keyed by the web view's tag string, with the page's param string as the value. Being static,
     * it is visible to every plugin instance.
     */
    private static HashMap<String, String> paramsMap = new HashMap<>();

    @Override
    public Result syncExecute(String action, String args) {
        String result = null;
        if (ACTION_GET_PARAMS.equals(action)) {
            result = getParams(args);
        } else if (ACTION_GET_BACK_PARAMS.equals(action)) {
            result = getBackParams(args);
        } else result = "";
        if (result != null) {
            // An empty result returns as an empty success. Otherwise the string is tried as a JSON
            // object, and anything that is not one (plain text, an array) returns unchanged.
            if ("".equals(result)) {
                return new ResultSuccess(result);
            } else {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    return new ResultSuccess(jsonResult);
                } catch (Exception e) {
                    return new ResultSuccess(result);
                }
            }
        }
        return super.syncExecute(action, args);
    }

    @Override
    public boolean asyncExecute(String action, String args, CallbackContext callbackContext) {
        if (ACTION_SET_GESTURE.equals(action)) {
            try {
                JSONObject json = new JSONObject(args);
                // The state defaults to true when absent. Malformed args produce an error
                // callback.
                boolean isfloat = json.optBoolean("state", true);
                setGestureState(isfloat, callbackContext);
            } catch (Exception e) {
                callbackContext.error();
            }

            return true;
        } else if (ACTION_LOCKPAGEONPAD.equals(action)) {
            // Lock defaults to true, and unparseable args silently keep that default. Non-pad
            // hosts still report success.
            boolean lock = true;
            try {
                JSONObject json = new JSONObject(args);
                lock = json.optBoolean("state", true);
            } catch (Exception e) {
            }
            if (cordova.getActivity() instanceof PadMainActivity) {
                if (cordova.getFragment() instanceof FragmentWeb) {
                    ((FragmentWeb) cordova.getFragment()).setLocked(lock);
                }
                callbackContext.success();

            } else {
                callbackContext.success();
            }
            return true;
        } else if (ACTION_PUSH_PAGE.equals(action)) {
            JSONObject json = null;
            try {
                json = new JSONObject(args);
                final JSONObject finalJson = json;
                // pushPage touches fragments and views, so it runs on the UI thread and answers
                // the callback from there. Only a JSON parse failure is reported immediately.
                getActivity().runOnUiThread(() -> {
                            pushPage(finalJson, callbackContext);
                        }
                );


            } catch (JSONException e) {
                e.printStackTrace();
                callbackContext.error();

            }
            return true;
        } else if (ACTION_POP_PAGE.equals(action)) {
            JSONObject json = null;
            try {
                json = new JSONObject(args);
                // Unlike pushPage, popPage runs on the calling thread.
                popPage(json, callbackContext);

            } catch (JSONException e) {
                e.printStackTrace();
                callbackContext.error();
            }

            return true;
        } else if (ACTION_CLOSE_WEBVIEW.equals(action)) {
            // No callback is answered for this action.
            destroyWebview(args);

            return true;
        } else if (ACTION_CLEARDETAILPAD.equals(action)) {
            if (cordova.getActivity() instanceof PadMainActivity)
                ((PadMainActivity) cordova.getActivity()).clearCurDetail(cordova.getFragment());
            callbackContext.success();
            return true;
        } else if (ACTION_ISINDETAILPAD.equals(action)) {
            // Replies 1 if the fragment is in the detail area and 0 if not. It replies 2 when
            // there is no fragment or the host is not a PadMainActivity.
            if (cordova.getFragment() != null) {
                if (cordova.getActivity() instanceof PadMainActivity)
                    callbackContext.success(((PadMainActivity) cordova.getActivity()).isFragmentInDetailArea(cordova.getFragment()) ? 1 : 0);
                else {
                    callbackContext.success(2);
                }
            } else {
                callbackContext.success(2);
            }
            return true;
        } else if (ACTION_ISDETAILEMPTY.equals(action)) {
            if (cordova.getFragment() != null) {
                if (cordova.getActivity() instanceof PadMainActivity)
                    callbackContext.success(((PadMainActivity) cordova.getActivity()).isDetailEmpty() ? 1 : 0);
                else {
                    callbackContext.success(2);
                }
            } else {
                callbackContext.success(2);
            }
            return true;
        } else if (ACTION_HIDETITLEDIVIDER.equals(action)) {
            // Args must be a bare integer. Non-numeric text throws NumberFormatException out of
            // asyncExecute and is not caught here.
            int visible = Integer.valueOf(args);
            cordova.onMessage("hideTitleDivider", Integer.valueOf(visible));
            callbackContext.success();
            return true;
        }

        return super.asyncExecute(action, args, callbackContext);
    }

    private void setGestureState(boolean isfloat, CallbackContext callbackContext) {
        // Swipe-back can only be toggled in a WebViewActivity that is not a MainActivity. Anything
        // else gets an error.
        if (getActivity() instanceof WebViewActivity && !(cordova.getActivity() instanceof MainActivity)) {
            ((WebViewActivity) getActivity()).setSwipeAble(isfloat);
            callbackContext.success();
        } else {
            callbackContext.error();
        }
    }

    private String getParams(String args) {
        String engineId = null;
        try {
            JSONObject json = new JSONObject(args);
            engineId = json.optString("webviewId");

        } catch (Exception e) {
            e.printStackTrace();
            engineId = "";
        }
        // A FragmentWeb host supplies its own params, and webviewId is only used otherwise. Bad
        // args give an empty id, which falls through to "".
        if (getFragment() instanceof FragmentWeb) {
            return ((FragmentWeb) getFragment()).getParams();
        } else {
            if (!TextUtils.isEmpty(engineId) && paramsMap.containsKey(engineId)) {
                return paramsMap.get(engineId);
            } else {
                return "";
            }
        }
    }

    private String getBackParams(String args) {
        if (getFragment() instanceof FragmentWeb) {
            return ((FragmentWeb) getFragment()).getBackParams();
        } else {
            return "";
        }
    }

    private void popPage(final JSONObject json, CallbackContext callbackContext) {
        try {
            // A missing backIndex becomes 0. A missing options object makes optJSONObject return
            // null, and the resulting NullPointerException is reported as error 30002 below.
            int backIndex = json.optInt("backIndex");
            String param = json.optString("param");
            boolean animated = json.optJSONObject("options").optBoolean("animated");
            boolean clearDetailPad = json.optJSONObject("options").optBoolean("clearDetailPad", true);
            // Without a FragmentWeb page stack, popping means finishing the whole activity.
            if (cordova.getFragment() instanceof FragmentWeb) {
                ((FragmentWeb) cordova.getFragment()).popPage(backIndex, param, animated, clearDetailPad);
            } else {
                cordova.getActivity().finish();
            }
            callbackContext.success();

        } catch (Exception e) {
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(30002, "参数格式不对", e.toString()));
            e.printStackTrace();
        }
    }

    private void pushPage(final JSONObject json, CallbackContext callbackContext) {
        try {
            String url = json.optString("url");
            // Rejects the literal string "null" and any URL whose first ten characters match
            // "javascript" ignoring case, for example "JavaScript:alert(1)". A missing url becomes
            // "" and passes this check.
            if ("null".equals(url) || url == null || url.regionMatches(true, 0, "javascript", 0, 10)) {
                callbackContext.error(new ResultError(url + " is not an expect url"));
                return;
            }
            boolean openWebview = json.optJSONObject("options").optBoolean("openWebview");
            boolean replaceTop = json.optJSONObject("options").optBoolean("replaceTop");
            // Pushing an update URL into a new web view shows a progress toast instead. The
            // callback is never answered on this path.
            if (!replaceTop && openWebview && AutomergeHtmlUtile.isUpdateUrl(url)) {
                cordova.getActivity().runOnUiThread(() -> ToastCommonUtil.showToast(cordova.getActivity(), cordova.getActivity().getString(com.rentedex.cmp.R.string.header_update_message, MAppManager.updateProcess)));
                return;
            }
            hideSoftKeyboard(getEngine().getView());
            String params = json.optString("param");
            boolean animated = json.optJSONObject("options").optBoolean("animated");
            boolean useNativebanner = json.optJSONObject("options").optBoolean("useNativebanner");
            boolean isSupportOSystemShare = json.optJSONObject("options").optBoolean("isSupportOSystemShare");
            boolean showOrientationButton = json.optJSONObject("options").optBoolean("showOrientationButton", false);
            boolean isFullscreenBtn = json.optJSONObject("options").optBoolean("isFullscreenBtn");

            // By default the page goes to the detail pane unless the host is a pad and the calling
            // fragment sits in its list area.
            boolean pushInDetailPad = json.optJSONObject("options").optBoolean("pushInDetailPad",
                    !(cordova.getActivity() instanceof PadMainActivity) || !((PadMainActivity) cordova.getActivity()).isFragmentInListArea(cordova.getFragment()));
            // Clearing the detail pane applies only on a pad when the caller is in the list area
            // and the option is true, which is its default.
            boolean clearDetail = json.optJSONObject("options").optBoolean("clearDetailPad", true) && cordova.getActivity() instanceof PadMainActivity && ((PadMainActivity) cordova.getActivity()).isFragmentInListArea(cordova.getFragment());
            StackPageInfo page = new StackPageInfo(url, params, null, animated, true, useNativebanner);
            page.setShowOrientationButton(showOrientationButton);
            page.setSupportOSystemShare(isSupportOSystemShare);
            page.setFullscreenBtn(isFullscreenBtn);
            // The current web view's tag serves as its id. It keys paramsMap and is appended to
            // loaded URLs.
            String webViewId = getEngine().getCordovaWebView().getView().getTag().toString();
            // There are three outcomes. replaceTop reloads the current view in place,
            // openWebview=false loads inside the current FragmentWeb, and otherwise a new stacked
            // web view is started.
            if (replaceTop) {
                String extendUrl = handleUrl(url, webViewId);
                // handleUrl returns null for "#" anchors, for "null", or when URL replacement
                // fails.
                if (extendUrl == null) {
                    callbackContext.error();
                    return;
                }
                page.setUrl(extendUrl);
                if (cordova.getFragment() instanceof FragmentWeb) {
                    ((FragmentWeb) cordova.getFragment()).setStatusBarColorRes(com.rentedex.cmp.R.color.white_bg1);
                    ((FragmentWeb) cordova.getFragment()).replaceTop(page);
                    ((FragmentWeb) cordova.getFragment()).getAppView().getEngine().setOffice(true);
                } else {
                    // There is no FragmentWeb here to hold the params, so they are parked in
                    // paramsMap for getParams on the reloaded page.
                    paramsMap.put(webViewId, params);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getFragment() != null)
                                getFragment().onMessage("showTitle", useNativebanner);
                            getEngine().setOffice(true);
                            getEngine().loadUrl(extendUrl, false);
                        }
                    });
                }
                callbackContext.success();
            } else if (!openWebview) {
                Intent intent = new Intent();
                intent.putExtra("pageInfo", page);
                String extendUrl = handleUrl(url, webViewId);
                if (extendUrl == null) {
                    callbackContext.error();
                    return;
                }
                // The host is cast to FragmentWeb without a check. Any other host throws
                // ClassCastException, which the catch below reports as error 30002.
                page.setUrl(extendUrl);
                ((FragmentWeb) cordova.getFragment()).setStatusBarColorRes(com.rentedex.cmp.R.color.white_bg1);
                ((FragmentWeb) cordova.getFragment()).loadInside(page);

                ((FragmentWeb) cordova.getFragment()).getAppView().getEngine().setOffice(true);
                callbackContext.success();
            } else {
                // An invisible fragment ends the push after logging, without answering the
                // callback.
                if (cordova.getFragment() != null && !cordova.getFragment().visible) {
                    LogUtils.e("the fragment is not visible when pushPage");
                    return;
                }
                Intent intent = new Intent();
                // nanoTime gives the new web view a fresh id, distinct from the current view's
                // tag.
                String webViewId0 = String.valueOf(System.nanoTime());
                if (!animated)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("url", url);
                intent.putExtra("webViewId", webViewId0);
                intent.putExtra("isFromNative", false);
                intent.putExtra("pageInfo", page);
                intent.putExtra("useNativebanner", useNativebanner);
                intent.putExtra("isSupportOSystemShare", isSupportOSystemShare);
                intent.putExtra("isWebOffice", true);
                // On a pad, a caller outside the list area always pushes into the detail pane.
                if (cordova.getActivity() instanceof PadMainActivity && !pushInDetailPad && !((PadMainActivity) cordova.getActivity()).isFragmentInListArea(cordova.getFragment())) {
                    pushInDetailPad = true;
                }
                intent.putExtra("pushInDetailPad", pushInDetailPad);
                if (cordova.getActivity() instanceof PadMainActivity) {

                    // Clearing the detail pane is requested only when the caller is not already in
                    // the detail area.
                    intent.putExtra("clearDetailPad", cordova.getFragment() != null && clearDetail && !((PadMainActivity) cordova.getActivity()).isFragmentInDetailArea(cordova.getFragment()));
                }
                CMPIntentUtil.startStackWebView(cordova.getActivity(), cordova.getFragment(), intent);
                callbackContext.success();
            }
        } catch (Exception e) {
            // Any failure, including a missing options object, is reported to JavaScript as error
            // 30002 together with the exception text.
            callbackContext.error(CMPToJsErrorEntityUtile.creatError(30002, "参数格式不对", e.toString()));
            e.printStackTrace();
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyboard(View view) {
        // Any failure here, such as a null view or service, is ignored so that the push can
        // continue.
        try {
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            IBinder windowToken = view.getWindowToken();
            imm.hideSoftInputFromWindow(windowToken, 0);
        } catch (Exception e) {
        }

    }

    private String destroyWebview(String args) {
        // Nothing happens when the host is a MainActivity that is not a PadMainActivity. Elsewhere
        // a FragmentWeb is first asked to tear down its stack, and the activity finishes if that
        // returns false.
        if (cordova.getActivity() instanceof PadMainActivity || !(cordova.getActivity() instanceof MainActivity)) {
            if (cordova.getFragment() instanceof FragmentWeb) {
                if (!((FragmentWeb) cordova.getFragment()).destorySelf(((FragmentWeb) cordova.getFragment()).pageInfoStack.size())) {
                    cordova.getActivity().finish();
                }
            } else {
                cordova.getActivity().finish();
            }
        }
        return "";
    }

    private String handleUrl(String oldUrl, String webViewId) {
        String extendUrl = "";
        // Null, the string "null" and "#" anchors yield null, which callers treat as an error.
        if (oldUrl != null && !"null".equals(oldUrl) && !oldUrl.startsWith("#")) {

            try {
                Uri uri = Uri.parse(oldUrl);
                if (uri.getScheme() == null || "".equals(uri.getScheme())) {
                    Uri currentUri = Uri.parse(getEngine().getUrl());
                    String origin = currentUri.getScheme() + "://" + currentUri.getHost() + (currentUri.getPort() == -1 ? "" : ":" + currentUri.getPort());
                    extendUrl = origin + oldUrl;

                } else {
                    extendUrl = oldUrl;
                }
            } catch (Exception e) {
                extendUrl = oldUrl;
                e.printStackTrace();
            }
            // If URL interception applies, the URL is rewritten. A failed rewrite returns null so
            // the push reports an error.
            if (UrlInterceptParserUtil.shouldRepalceLoadUrl(extendUrl)) {
                try {
                    extendUrl = UrlInterceptParserUtil.ReplaceLoadUrl(extendUrl);
                } catch (Exception e) {
                    return null;
                }
            }
            try {
                // Screen orientation is chosen from the final URL. Failures are ignored so that
                // they never block navigation.
                M3OrientationControl.setOrientation(cordova.getActivity(), extendUrl);
            } catch (Exception e) {
            }

            // Tags the URL with the webviewId parameter, so that the loaded page can pass it back
            // to getParams.
            extendUrl = UrlUtils.splicingUrl(extendUrl, "webviewId", webViewId);
            return extendUrl;
        } else {
            return null;
        }

    }
}

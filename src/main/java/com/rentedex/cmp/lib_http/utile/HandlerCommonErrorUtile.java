/*
 * Handles session and authentication errors raised by HTTP responses. handlerHttpRequestError
 * picks a dialog message for the code and then takes one of three paths: it passes code 1010 to
 * tryLogin, it stops during repeat login or office mode, or it clears the session and broadcasts a
 * showSessionInvalidAlert intent carrying the dialog JSON. Older servers only get the listed codes
 * handled; servers passing the 7.0 SP3 check get every code handled. A static CachedErrorInfo
 * keeps the first code and message seen, so later dialogs reuse that first message until
 * clearCachedErrorInfo resets it. tryLogin either calls the registered ReloadListener or, with
 * none registered, counts 1010 errors and opens the load screen on the fifth.
 */
package com.rentedex.cmp.lib_http.utile;

import android.content.Context;
import android.content.Intent;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.extentions.RxJavaKt;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.RepeatLoginUtil;
import com.rentedex.cmp.lib_http.R;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.receiver.M3AppOnlineStatusObserver;
import com.rentedex.cmp.m3_base.utils.CMPDecoupledUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class HandlerCommonErrorUtile {

    /**
     * When non-null, tryLogin and the office-mode path reload through this listener instead of
     * counting attempts.
     */
    private static ReloadListener reloadListener;

    /**
     * 设置强制刷新回调
     * @param ll
     */
    public static void setReloadListener(ReloadListener ll) {
        // Registering a listener restarts the 1010 counter, so an earlier count cannot trigger the
        // fallback navigation.
        tag_1010 = new AtomicInteger(0);
        reloadListener = ll;
    }

    /**
     * 登陆失败重新刷新app
     */
    public interface ReloadListener {
        /**
         * 登陆失败重新刷新app
         */
        void onNeedReload();
    }

    /**
     * Holds the first error since the last reset; its info, not the caller's message, is what ends
     * up in the dialog.
     */
    private static CachedErrorInfo cachedErrorInfo = new CachedErrorInfo();

    /**
     * Counts 1010 errors seen while no listener is registered. It is replaced rather than reset
     * whenever a listener is registered or used.
     */
    private static AtomicInteger tag_1010 = new AtomicInteger(0);

    public static void setBroadcastName(String broadcastName) {
        // Used as the action of the alert intent sent by handlerHttpRequestError; it is empty
        // until this is called.
        HandlerCommonErrorUtile.BROADCAST_NAME = broadcastName;
    }

    private static String BROADCAST_NAME = "";

    /**
     * onResponse stores the code as text, so it is parsed here. A missing key or a non-numeric
     * code returns false and shows nothing; otherwise the call is forwarded with directGoLogin
     * true.
     */
    public static boolean handlerHttpRequestError(JSONObject errorObject, Context context) {
        if (null != errorObject && errorObject.has("code")) {
            try {
                String codeStr = errorObject.getString("code");
                int code = -1;
                try {
                    code = Integer.valueOf(codeStr);
                } catch (Exception e) {
                    LogUtils.e("401code解析错误。");
                    return false;
                }
                return handlerHttpRequestError(code, errorObject.optString("message"), context, true);
            } catch (JSONException e) {
            }
        }
        return false;
    }

    /**
     * Records the code and message only when nothing is cached yet, with no dialog or broadcast.
     * getInt accepts a numeric string such as "401"; a non-numeric code is dropped silently.
     */
    public static void storeRequestError(JSONObject errorObject) {
        if (null != errorObject && errorObject.has("code")) {
            try {
                int code = errorObject.getInt("code");
                String msg = errorObject.optString("message");
                cachedErrorInfo.getInfo(code, msg);
            } catch (JSONException e) {
            }
        }
    }


    public static boolean handlerHttpRequestError(int code, String msg, Context context, boolean directGoLogin) {
        LogUtils.e("服务器401返回：code=" + code + ", msg=" + msg);
        // Reaching this handler means the server replied, so the app is marked online before any
        // early return.
        M3AppOnlineStatusObserver.notifyOnline();
        // While ignoreSessionValid is set, every code is reported as handled and nothing else
        // happens.
        if (ignoreSessionValid) {
            return true;
        }
        if (context == null) {
            return false;
        }
        // A blank message becomes null so that the code's default resource text is used instead.
        if (msg != null && "".equals(msg.trim())) {
            msg = null;
        }
        String title = context.getString(R.string.common_tip);
        String rightButton = context.getString(R.string.common_auth_error_backlogin);
        String message;
        // When the V_7_0_SP3 check passes, any code is handled with the 401 text as the default.
        // Otherwise only the listed codes are handled and any other code returns false before a
        // dialog is built.
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_7_0_SP3)) {
            message = msg == null ? context.getString(R.string.common_auth_error_401) : msg;
        } else {
            switch ((code)) {
                case 401: {
                    message = msg == null ? context.getString(R.string.common_auth_error_401) : msg;
                    break;
                }
                case 1001: {
                    message = msg == null ? context.getString(R.string.common_auth_error_1001) : msg;
                    break;
                }
                case 1002: {
                    message = msg == null ? context.getString(R.string.common_auth_error_1002) : msg;
                    break;
                }
                case 1003: {
                    message = msg == null ? context.getString(R.string.common_auth_error_1003) : msg;
                    break;
                }
                case 1004: {
                    message = msg == null ? context.getString(R.string.common_auth_error_1004) : msg;
                    break;
                }
                case 1005: {
                    message = msg == null ? context.getString(R.string.common_auth_error_1005) : msg;
                    break;
                }
                case 1006: {
                    message = msg == null ? context.getString(R.string.common_auth_error_1006) : msg;
                    break;
                }
                case 1007: {
                    message = msg == null ? context.getString(R.string.common_auth_error_1005) : msg;
                    break;
                }
                case 1010: {
                    message = msg == null ? context.getString(R.string.common_auth_error_1010) : msg;
                    break;
                }
                case -1001: {
                    // -1001 is ignored, and false returned, when the V_6_1_SP2 check passes.
                    if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_6_1_SP2)) {
                        return false;
                    }
                    message = msg == null ? context.getString(R.string.common_auth_error_n1001) : msg;
                    break;
                }
                default:
                    return false;
            }
        }
        CMPDialogEntity cmpDialogEntity = new CMPDialogEntity();
        cmpDialogEntity.setTitle(title);
        // Example: if a 1001 error was cached first and a 401 arrives next, the dialog shows the
        // 1001 message but carries code 401.
        message = cachedErrorInfo.getInfo(code, message);
        cmpDialogEntity.setMessage(message);
        List<String> buttonTitles = new ArrayList<>();
        buttonTitles.add(rightButton);
        cmpDialogEntity.setButtonTitles(buttonTitles);
        cmpDialogEntity.setCode(code);
        String json = GsonUtil.toJson(cmpDialogEntity);
        // Uses the cached code, not this call's code, so a cached 1010 sends every later error to
        // tryLogin until the cache is cleared.
        if (tryLogin(cachedErrorInfo.code)) {
            return true;
        }
        // During repeat login only the cached message is cleared; the cached code keeps its value.
        if (RepeatLoginUtil.isIsRepeatLogin()) {
            cachedErrorInfo.clearCode();
            return true;
        }
        // Office mode never broadcasts. With a listener, the cache is forced to the 1010 entry and
        // a reload is attempted; true is returned even if tryLogin returns false because the 8.0
        // check fails.
        if (RepeatLoginUtil.isIsOffice()) {
            if (null != reloadListener) {
                cachedErrorInfo.setCode_1010();
                tryLogin(1010);
            }
            return true;
        }

        // The stored session is cleared before the UI is asked to show the alert.
        CookieManager.setSession(null);

        Intent intent = new Intent(BROADCAST_NAME);
        intent.putExtra("data", json);
        intent.putExtra("type", "showSessionInvalidAlert");
        intent.putExtra("code", code);
        context.sendBroadcast(intent);
        return true;
    }

    /**
     * Volatile so that a value set on one thread is seen by handler calls made on other threads.
     */
    public static volatile boolean ignoreSessionValid = false;

    public static void clearCachedErrorInfo() {
        // Resets at once, then schedules a second check with delay 3000L. That check resets the
        // cache again only if a 1010 entry (such as the one office mode sets) was cached in the
        // meantime; other entries cached in that window survive.
        cachedErrorInfo = new CachedErrorInfo();
        RxJavaKt.delay(3000L, null, () -> {
            if (cachedErrorInfo.code == 1010) {
                cachedErrorInfo = new CachedErrorInfo();
            }
            return null;
        });
    }

    /**
     * Returns false for any code other than 1010, and when the V_8_0 check fails. Otherwise it
     * returns true, telling the caller to show nothing.
     */
    public static boolean tryLogin(int code) {
        if (1010 != code) {
            return false;
        }
        RepeatLoginUtil.doLog("回调接口reloadListener=" + reloadListener);
        if (!ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0)) {
            return false;
        }

        if (null != reloadListener) {
            reloadListener.onNeedReload();
            tag_1010 = new AtomicInteger(0);
        } else {
            // Only the fifth 1010 without a listener cancels pending requests and opens the load
            // activity. Later calls push the count past 5 and do nothing until the counter is
            // replaced.
            if (tag_1010.incrementAndGet() == 5) {
                OkHttpRequestUtil.cancelRequest();
                CMPDecoupledUtil.toLoadActivity(BaseApplication.getInstance().getTopActivity(), false, true);
            }
        }
        return true;
    }

    /**
     * First-write-wins holder: getInfo stores code and info only while info is null, and always
     * returns the stored info.
     */
    static class CachedErrorInfo {
        private int code;
        private String info;

        String getInfo(int code, String info) {
            if (null == this.info) {
                this.info = info;
                this.code = code;
            }
            return this.info;
        }

        /**
         * Clears only info, so the next getInfo call stores a new pair; code keeps its old value
         * until then.
         */
        void clearCode(){
            info = null;
        }

        void setCode_1010() {
            info = "被迫下线，原因：服务器异常";
            code = 1010;
        }
    }

}

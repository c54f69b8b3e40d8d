package com.rentedex.cmp.downloadManagement.pm.utils;

import android.text.TextUtils;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.downloadManagement.pm.communicate.PMCommunicateClient;
import com.rentedex.cmp.downloadmanagment.R;
import com.rentedex.cmp.lib_http.handler.CMPCheckSuccessStringHttpResponseHandler;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil;

import org.json.JSONObject;

/**
 * Asks the server about screen sync in the current meeting (the communicate group): whether a
 * presider is showing a screen that this device can join, whether the meeting forces members to
 * follow it, and whether this user may start a sync or apply for one.
 */
public class PMSyncScreenUtils {
    private static final String BASE = "/rentedex/rest/paperlessMeetingResource/";

    private static class PMSyncScreenUtilsHolder {
        private static final PMSyncScreenUtils sInstance = new PMSyncScreenUtils();
    }

    public static PMSyncScreenUtils getInstance() {
        return PMSyncScreenUtilsHolder.sInstance;
    }

    private PMSyncScreenUtils() {
    }

    private boolean mForceSync;

    public interface CanJoinSyncScreenCallback {
        /**
         * canJoin: a presider other than this device is showing a screen; presiderId: that
         * presider's terminal code ("" when none).
         */
        void onCanJoin(boolean canJoin, String presiderId);
    }

    /**
     * Whether the meeting makes its members follow the presider's screen, as last asked.
     */
    public boolean isForceSync() {
        return mForceSync;
    }

    /**
     * Asks whether this device can join the meeting's screen sync; showTip tells the user when the
     * question fails.
     */
    public void canJoinSyncScreen(final CanJoinSyncScreenCallback callback, final boolean showTip) {
        get(BASE + "getScreenSyncInfo?meetingId=" + PMCommunicateClient.getInstance().getGroup(), new PMBaseCallback<JSONObject>() {
            @Override
            public void onCallback(JSONObject result) {
                JSONObject data = result == null ? null : result.optJSONObject("data");
                if (data == null) {
                    if (showTip) {
                        PMViewUtils.showCenterToast(R.string.pm_request_data_failed);
                    }
                    callback.onCanJoin(false, "");
                    return;
                }
                mForceSync = data.optBoolean("forceSync");
                String presiderId = data.optString("presiderId");
                boolean canJoin = data.optBoolean("syncing") && !TextUtils.isEmpty(presiderId)
                        && !presiderId.equals(PMCommunicateUtils.getMyTerminalCode(BaseApplication.getInstance()));
                if (canJoin) {
                    PMCommunicateUtils.getInstance().setPresiderName(data.optString("presiderName"));
                }
                callback.onCanJoin(canJoin, presiderId);
            }
        });
    }

    /**
     * Whether this user may start a sync with the material now.
     */
    public void checkAbleStartSync(String materialId, final PMBaseCallback<Boolean> callback) {
        canUseScreenSync(materialId, new PMBaseCallback<Integer>() {
            @Override
            public void onCallback(Integer result) {
                callback.onCallback(result != null && result == 0);
            }
        });
    }

    /**
     * Tells the pages when the meeting's screen sync can be joined (after leaving the reader).
     */
    public static void checkCanJoinSyncScreenAsync() {
        final String group = PMCommunicateClient.getInstance().getGroup();
        if (TextUtils.isEmpty(group) || !PMCommunicateClient.getInstance().isConnected()) {
            return;
        }
        getInstance().canJoinSyncScreen(new CanJoinSyncScreenCallback() {
            @Override
            public void onCanJoin(boolean canJoin, String presiderId) {
                if (canJoin) {
                    PMMeetingStateViewUtils.getInstance().canJoinSync(group);
                }
            }
        }, false);
    }

    /**
     * May this user start a sync with the material: 0 yes, 1 the meeting has ended, 2 no right to
     * the material, 3 no sync licences left, 4 no right to sync, 5 another member is syncing; null
     * when the question failed.
     */
    public static void canUseScreenSync(String materialId, final PMBaseCallback<Integer> callback) {
        getCode(BASE + "canUseScreenSync?meetingId=" + PMCommunicateClient.getInstance().getGroup() + "&materialId=" + materialId, callback);
    }

    /**
     * May this user apply to sync the material: the codes of canUseScreenSync.
     */
    public static void checkApplyScreenAuth(String materialId, final PMBaseCallback<Integer> callback) {
        getCode(BASE + "checkApplyScreenAuth?meetingId=" + PMCommunicateClient.getInstance().getGroup() + "&materialId=" + materialId, callback);
    }

    /**
     * Applies to the meeting's secretary for the right to sync, from this device (its terminal
     * code); the meeting server confirms it (apply_sent) and later tells the answer
     * (apply_approved).
     */
    public static void applyScreenSync(final PMBaseCallback<Boolean> callback) {
        get(BASE + "applyScreenSync?meetingId=" + PMCommunicateClient.getInstance().getGroup()
                + "&terminal=" + PMCommunicateUtils.getMyTerminalCode(BaseApplication.getInstance()), new PMBaseCallback<JSONObject>() {
            @Override
            public void onCallback(JSONObject result) {
                boolean applied = result != null && result.optBoolean("data");
                if (!applied) {
                    PMViewUtils.showCenterToast(R.string.pm_sync_apply_failed);
                }
                callback.onCallback(applied);
            }
        });
    }

    private static void getCode(String path, final PMBaseCallback<Integer> callback) {
        get(path, new PMBaseCallback<JSONObject>() {
            @Override
            public void onCallback(JSONObject result) {
                callback.onCallback(result == null || !result.has("data") ? null : result.optInt("data", -1));
            }
        });
    }

    /**
     * The reply with code 0, else null (logged).
     */
    private static void get(final String path, final PMBaseCallback<JSONObject> callback) {
        OkHttpRequestUtil.getAsync(M3UrlUtile.getRequestM3Path(path), new CMPCheckSuccessStringHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("code", -1) == 0) {
                        callback.onCallback(object);
                        return;
                    }
                } catch (Exception e) {
                    PMLogUtils.saveLogToServer(String.format("rest api %s error: %s", path, e.getMessage()));
                }
                PMLogUtils.saveLogToServer(String.format("rest api %s result: %s", path, response));
                callback.onCallback(null);
            }

            @Override
            public void onError(JSONObject error) {
                PMLogUtils.saveLogToServer(String.format("request rest api %s failed.", path));
                callback.onCallback(null);
            }
        });
    }
}

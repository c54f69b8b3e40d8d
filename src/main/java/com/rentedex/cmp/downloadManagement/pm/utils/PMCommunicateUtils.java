/*
 * Keeps the local side of a document sync session in a process-wide singleton and turns each
 * action into a PMMessage sent through PMCommunicateClient. Each send method builds an outer JSON
 * payload with a channel name and a timestamp and stores the command JSON as a string under
 * "data"; parseData later unwraps that string into a PMCommunicateData, and isReaderData,
 * isServerData and isGlobalData sort incoming payloads by channel. The presider flag, presider id
 * and syncing flag are shared: inviteSync makes this device the presider, requestSync and
 * acceptSync make it a participant, and stopSync resets all three. init registers a receiver so
 * that a session-invalid broadcast calls destroy.
 */
package com.rentedex.cmp.downloadManagement.pm.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.rentedex.cmp.common.utils.DeviceUtils;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.downloadManagement.pm.communicate.PMCommunicateClient;
import com.rentedex.cmp.downloadManagement.pm.communicate.common.domain.PMMessage;
import com.rentedex.cmp.downloadManagement.pm.model.PMCommunicateData;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.receiver.ShowDialogBroadReciver;

import org.json.JSONObject;

public class PMCommunicateUtils {

    // TAG
    private static final String TAG = "PMCommunicateUtils";

    // 公文阅读器同步渠道
    private static final String COMMUNICATE_CHANNEL_CALTEMEX_READER = "pm_dj_r";

    // 公文后台服务同步渠道
    private static final String COMMUNICATE_CHANNEL_SERVER = "pm_serv";

    // 全局渠道
    private static final String COMMUNICATE_CHANNEL_GLOBAL = "pm_glb";

    /**
     * When non-empty, it is appended in parentheses to the user name that inviteSync sends.
     */
    private String mParticipantsType;

    private String mPresiderName;

    /**
     * On the presider it holds the local user ID, sent in the invitation's ext attribute. On a
     * participant it is the receiver for acceptSync and requestSync. stopSync sets it to "".
     */
    private String mPresiderId;

    /**
     * When true, sendMessage lets through messages that have no receiver, such as the stop
     * broadcast.
     */
    private boolean mIsPresider;

    /**
     * Set only by a successful invite or by acceptSync, and cleared by stopSync; together with
     * mIsPresider it decides whether stopSync sends anything.
     */
    private boolean mSyncing;

    /**
     * Non-null while registered; init and destroy use it to avoid registering or unregistering
     * twice.
     */
    private M3LogoutReceiver mM3LogoutReceiver;

    /**
     * The holder class is loaded only on the first getInstance call, and JVM class initialization
     * creates the instance exactly once.
     */
    private static class PMCommunicateUtilsHolder {
        private static PMCommunicateUtils sInstance = new PMCommunicateUtils();
    }

    private PMCommunicateUtils () {

    }

    public static final PMCommunicateUtils getInstance() {
        return PMCommunicateUtilsHolder.sInstance;
    }


    /**
     * An inner class so that onReceive can reach the singleton.
     */
    class M3LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Filtering on the action again guards against intents delivered with a different
            // action.
            if(!ShowDialogBroadReciver.C_sShowDialogBroadReciver_Action.equals(intent.getAction())) {
                return;
            }
            String type = intent.getStringExtra("type");
            // Only the session-invalid alert tears the session down; other dialog broadcasts on
            // the same action are ignored.
            if ("showSessionInvalidAlert".equals(type)) {
                // Passes the receiving context, which destroy then uses to unregister this
                // receiver.
                getInstance().destroy(context);
            }
        }
    }

    /**
     * The null check makes repeated calls register once; after destroy clears the field, init can
     * register again.
     */
    public void init(Context context) {
        if (mM3LogoutReceiver == null) {
            mM3LogoutReceiver = new M3LogoutReceiver();
            // From Android 13 the export flag can be given; RECEIVER_NOT_EXPORTED keeps broadcasts
            // from other apps out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(mM3LogoutReceiver,
                        new IntentFilter(ShowDialogBroadReciver.C_sShowDialogBroadReciver_Action), Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(mM3LogoutReceiver,
                        new IntentFilter(ShowDialogBroadReciver.C_sShowDialogBroadReciver_Action));
            }
        }
    }

    public void setPresiderId(String presiderId) {
        mPresiderId = presiderId;
    }

    public String getPresiderId() {
        return mPresiderId;
    }

    /**
     * Reflects the last of inviteSync, requestSync, acceptSync or stopSync.
     */
    public boolean isPersider() {
        return mIsPresider;
    }

    public void setPresiderName(String presiderName) {
        mPresiderName = presiderName;
    }

    public String getPresiderName() {
        return mPresiderName;
    }

    public void setParticipantsType(String participantsType) {
        this.mParticipantsType = participantsType;
    }


    public boolean isSyncing() {
        return mSyncing;
    }


    /**
     * Blank values count as missing because of the trim, so (" ", 8080, "abc") returns false, as
     * does a port of 0 or less.
     */
    public static boolean isValidConnectInfo(String wsHost, int wsPort, String terminalCode) {
        try {
            return wsHost != null && wsHost.trim().length() > 0 && wsPort > 0 && terminalCode != null && terminalCode.trim().length() > 0;
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }
        return false;
    }

    /**
     * 邀请同步
     * @param context - Context
     * @param receiver - 远端终端码
     * @param ofp - 公文唯一码
     * @return boolean
     */
    public boolean inviteSync(Context context, String receiver, String materialId, String ofp) {
        try {
            // The role is set before sending so that sendMessage treats this device as presider.
            // If sending fails, mIsPresider stays true while mSyncing stays false.
            mIsPresider = true;
            // Falls back to "" when no user is logged in, which still goes into the ext attribute.
            mPresiderId = CMPUserInfoManager.getUserInfo() != null ? CMPUserInfoManager.getUserInfo().getUserID() : "";
            PMMessage message = new PMMessage();
            // 消息体
            JSONObject payload = new JSONObject();
            message.setReceiver(receiver);

            // 消息内容
            payload.put("channel", COMMUNICATE_CHANNEL_GLOBAL);
            // A millisecond timestamp taken when the message is built.
            payload.put("time", System.currentTimeMillis());

            JSONObject data = new JSONObject();
            // cmd
            data.put("cmd", PMCommunicateData.CMD_INVITE_SYNC);
            // 文单唯一码
            data.put("ofp", ofp);
            // 当前页面方向
            data.put("orien", PMViewUtils.isLandscape(context) ? 2 : 1);

            // For example, with user name "Alice" and participants type "guest", the result is
            // "Alice(guest)".
            String userName = CMPUserInfoManager.getUserInfo() != null ? CMPUserInfoManager.getUserInfo().getUserName() : "";
            if (!TextUtils.isEmpty(mParticipantsType)) {
                userName = String.format("%s(%s)", userName, mParticipantsType);
            }
            // 当前操作用户
            data.put("user", userName);
            // The command object is stored as a JSON string, not a nested object, so parseData has
            // to parse it a second time.
            payload.put("data", data.toString());
            message.setData(payload.toString());
            // The ext attribute has the form "persister:<presider id>,materialId:<material id>".
            message.setExtAttr("persister:" + mPresiderId + ",materialId:" + materialId);
            // mSyncing becomes true only when the client accepts the invitation.
            if (!sendMessage(context, message)) {
                return false;
            }
            mSyncing = true;
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    /**
     * Replies to the id already held in mPresiderId, so setPresiderId or requestSync must run
     * first.
     */
    public boolean acceptSync(Context context) {
        mIsPresider = false;
        try {
            // A blank presider id returns false without sending, but mIsPresider has already been
            // cleared.
            if (mPresiderId != null && mPresiderId.trim().length() > 0) {
                PMMessage message = new PMMessage();
                // 消息体
                message.setReceiver(mPresiderId);

                JSONObject payload = new JSONObject();
                // 消息内容
                payload.put("channel", COMMUNICATE_CHANNEL_GLOBAL);
                payload.put("time", System.currentTimeMillis());

                JSONObject data = new JSONObject();
                // cmd
                data.put("cmd", PMCommunicateData.CMD_ACCEPT_SYNC);
                payload.put("data", data.toString());
                message.setData(payload.toString());

                sendMessage(context, message);
                mSyncing = true;
                return true;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    public boolean requestSync(Context context, String receiver) {
        mIsPresider = false;
        try {
            // The receiver is stored before it is validated, so a blank receiver replaces any
            // earlier presider id.
            mPresiderId = receiver;
            if (mPresiderId != null && mPresiderId.trim().length() > 0) {
                PMMessage message = new PMMessage();
                // 消息体
                message.setReceiver(mPresiderId);

                JSONObject payload = new JSONObject();
                // 消息内容
                payload.put("channel", COMMUNICATE_CHANNEL_GLOBAL);
                payload.put("time", System.currentTimeMillis());

                JSONObject data = new JSONObject();
                // cmd
                data.put("cmd", PMCommunicateData.CMD_REQUEST_JOIN_SYNC);
                payload.put("data", data.toString());
                message.setData(payload.toString());

                // The result is that of sendMessage; mSyncing is not changed here.
                return sendMessage(context, message);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    /**
     * 停止同步
     * @param context - Context
     * @return boolean
     */
    public boolean stopSync(Context context) {
        try {
            // Only a presider in an active session broadcasts the stop. No receiver is set, which
            // sendMessage allows because mIsPresider is true.
            if (mSyncing && mIsPresider) {
                PMMessage message = new PMMessage();
                // 消息体
                JSONObject payload = new JSONObject();
                // 消息内容
                payload.put("channel", COMMUNICATE_CHANNEL_GLOBAL);
                payload.put("time", System.currentTimeMillis());
                JSONObject data = new JSONObject();
                // cmd
                data.put("cmd", PMCommunicateData.CMD_STOP_SYNC);

                payload.put("data", data.toString());

                message.setData(payload.toString());
                // Clears the ext attribute, so the stop message carries no presider or material
                // id.
                message.setExtAttr("");
                sendMessage(context, message);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
            return false;
        }
        // The reset runs for participants too, who send nothing. It is skipped only when building
        // the message throws, in which case false is returned.
        mSyncing = false;
        mIsPresider = false;
        mPresiderId = "";
        return true;
    }

    /**
     * 发送电居签名数据
     * @param context - Context
     * @param signedData - 签名数据
     * @param terminalCode - 用户的终端code
     * @param receiver - 接收端
     * @return boolean
     */
    public boolean sendReaderSignData(Context context, String signedData, String terminalCode, String receiver) {
        // Sent on the reader channel; a participant with a blank receiver gets false from
        // sendMessage without reaching the client.
        try {
            PMMessage message = new PMMessage();
            // 消息体
            message.setReceiver(receiver);
            JSONObject payload = new JSONObject();
            // 消息内容
            payload.put("channel", COMMUNICATE_CHANNEL_CALTEMEX_READER);
            payload.put("time", System.currentTimeMillis());

            JSONObject data = new JSONObject();
            // cmd
            data.put("cmd", PMCommunicateData.CMD_CHANGE_SIGNED);
            // 终端code
            data.put("djUser", terminalCode);
            // 签名数据
            data.put("sd", signedData);

            // Orientation uses the same codes as PMCommunicateData.orien: 2 for landscape, 1 for
            // portrait.
            data.put("orien", PMViewUtils.isLandscape(context) ? 2 : 1);

            payload.put("data", data.toString());

            message.setData(payload.toString());

            return sendMessage(context, message);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    /**
     * 同步电居签名位置信息
     * @param context - Context
     * @param data - PMCommunicateData
     * @param receiver - 接收端
     * @return boolean
     */
    public boolean sendReaderPosition(Context context, PMCommunicateData data, String receiver) {
        try {
            PMMessage message = new PMMessage();
            // 消息体
            message.setReceiver(receiver);
            JSONObject payload = new JSONObject();
            // 消息内容
            payload.put("channel", COMMUNICATE_CHANNEL_CALTEMEX_READER);
            payload.put("time", System.currentTimeMillis());

            // Carries page, width, height and coordinates from the given object. Its zoom factor
            // and signature data are not sent.
            JSONObject syncData = new JSONObject();
            // cmd
            syncData.put("cmd", PMCommunicateData.CMD_CHANGE_POSITION);
            // 电子签名所在页
            syncData.put("p", data.getP());
            // 电子签名宽度
            syncData.put("w", data.getW());
            // 电子签名高度
            syncData.put("h", data.getH());
            // 电子签名x坐标
            syncData.put("x", data.getX());
            // 电子签名y坐标
            syncData.put("y", data.getY());
            // The sender's current orientation is sent, not the orientation stored in the given
            // data.
            syncData.put("orien", PMViewUtils.isLandscape(context) ? 2 : 1);
            payload.put("data", syncData.toString());

            message.setData(payload.toString());

            // Returns true once the message is built and handed off.
            sendMessage(context, message);
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
            return false;
        }

    }

    /**
     * A presider may send without a receiver. Anyone else needs a non-blank one, so a participant
     * with receiver " " gets false before the client is called.
     */
    private boolean sendMessage(Context context, PMMessage message) {
        if (!mIsPresider && (message.getReceiver() == null || message.getReceiver().trim().length() <= 0)) {
            return false;
        }
        return PMCommunicateClient.getInstance().sendMessage(message);
    }

    /**
     * 销毁
     * @param context - Context
     */
    public void destroy(Context context) {
        try {
            // Stopping first lets the stop broadcast go out before the client is destroyed.
            stopSync(context);
            PMCommunicateClient.getInstance().destroy();
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }

        // In its own try block so that a failure while stopping still lets the receiver be
        // unregistered.
        try {
            if (mM3LogoutReceiver != null) {
                context.unregisterReceiver(mM3LogoutReceiver);
                // Cleared so that a later init registers a fresh receiver.
                mM3LogoutReceiver = null;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
    }

    public boolean isPersiderSyncing() {
        return mSyncing && mIsPresider;
    }

    /**
     * 是否是电居阅读器的数据
     * @param data - data
     * @return boolean
     */
    public static boolean isReaderData(JSONObject data) {
        // optString returns "" for a missing key, so a payload without a channel matches none of
        // the three checks.
        return data != null && COMMUNICATE_CHANNEL_CALTEMEX_READER.equals(data.optString("channel"));
    }

    /**
     * 是否是电居后台服务数据
     * @param data - data
     * @return boolean
     */
    public static boolean isServerData(JSONObject data) {
        return data != null && COMMUNICATE_CHANNEL_SERVER.equals(data.optString("channel"));
    }

    /**
     * 是否是电居全局数据
     * @param data - data
     * @return boolean
     */
    public static boolean isGlobalData(JSONObject data) {
        return data != null && COMMUNICATE_CHANNEL_GLOBAL.equals(data.optString("channel"));
    }

    /**
     * 解析同步数据
     * @param data - JSONObject
     * @return PMCommunicateData
     */
    public static PMCommunicateData parseData(JSONObject data) {
        // Stays null when the payload is null or its "data" string is empty. If the inner JSON
        // cannot be parsed, the exception is logged and null is returned, because the object is
        // created only after parsing succeeds.
        PMCommunicateData pmCommunicateData = null;
        try {
            if (data != null && !TextUtils.isEmpty(data.optString("data"))) {
                JSONObject innerData = new JSONObject(data.optString("data"));
                pmCommunicateData = new PMCommunicateData();
                // Missing keys give "" for strings and 0 for numbers, so an absent orien reads as
                // 0, which is neither portrait (1) nor landscape (2).
                pmCommunicateData.setCmd(innerData.optString("cmd"));
                pmCommunicateData.setDjUser(innerData.optString("djUser"));
                pmCommunicateData.setP(innerData.optInt("p"));
                pmCommunicateData.setW(innerData.optInt("w"));
                pmCommunicateData.setH(innerData.optInt("h"));
                pmCommunicateData.setX(innerData.optInt("x"));
                pmCommunicateData.setY(innerData.optInt("y"));
                pmCommunicateData.setSd(innerData.optString("sd"));
                pmCommunicateData.setOfp(innerData.optString("ofp"));
                pmCommunicateData.setUser(innerData.optString("user"));
                pmCommunicateData.setOrien(innerData.optInt("orien"));
                pmCommunicateData.setExt(innerData.optString("ext"));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }

        return pmCommunicateData;
    }


    /**
     * 获取唯一码
     * @return String
     */
    public static String getMyTerminalCode(Context context) {
        // With a logged-in user the code has the form "<device uuid>_<user id>"; otherwise it is
        // the device uuid alone.
        if (CMPUserInfoManager.getUserInfo() != null && !TextUtils.isEmpty(CMPUserInfoManager.getUserInfo().getUserID())) {
            return DeviceUtils.getUuid(context) + "_" + CMPUserInfoManager.getUserInfo().getUserID();
        } else {
            return DeviceUtils.getUuid(context);
        }
    }
}

/*
 * Singleton hook that tells the push library whether to show a notification or update the badge,
 * how many messages are unread and which package to use.
 */
package com.rentedex.cmp.plugins.push;

import android.content.Context;

import com.rentedex.cmp.SpeechApp;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.plugins.userinfo.utiles.OperateUserInfo;
import com.rentedex.cmp.ui.main.conversation.dao.ConversationInfoDao;
import com.rentedex.cmp.ui.main.conversation.manager.MsgDataAutoRefreshManager;
import com.rentedex.push.CmpPushContext;

import java.util.Map;

public class CmpPushContextImpl extends CmpPushContext {

    private static CmpPushContextImpl instance = null;

    private CmpPushContextImpl() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static CmpPushContextImpl getInstance() {
        if (instance == null) {
            instance = new CmpPushContextImpl();
        }
        return instance;
    }

    /**
     * Returns false when no user key is saved, or when the key is blank after trimming. With a
     * user present, a push for app "61" is suppressed only while the app is visible, so the same
     * push in the background returns true.
     */
    @Override
    public boolean needSendNotifacation(Context context, Map<String, Object> param) {
        String saveKey = OperateUserInfo.getSaveKey(context);
        if (saveKey == null || "".equals(saveKey.trim())) {
            LogUtils.i("当前用户为空，不提示消息");
            return false;
        }
        if (param.containsKey("appId")) {
            String appId = param.get("appId").toString();
            // no local notification for app "61" while the app is in the foreground
            if (SpeechApp.isActivityVisible() && "61".equals(appId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The badge is updated only while the message auto-refresh manager is not running.
     */
    @Override
    public boolean needUpdateBadger(Context context) {
        return !MsgDataAutoRefreshManager.isRunning();
    }

    @Override
    public int getUnreadMessageCount() {
        return ConversationInfoDao.getInstance().getUnCount();
    }

    @Override
    public String getPackageName() {
        // Returns a fixed package string and does not read it from a Context.
        return "com.rentedex.cmp";
    }

}

/*
 * Keeps the app's push-notification state in static members: a lazily loaded settings object, a
 * mute flag, a token listener, and push-service tokens kept in a single Realm row. The
 * notification side asks needSendNotifacaton whether to show anything, then needVibrateNotifacaton
 * and needSoundNotifacaton how to show it. All three read the same cached settings through
 * getPushTipParm, which loads them on first use. Tokens are written with setPushToken, which then
 * notifies the listener, and read with getPushToken. clean drops the cached settings and the
 * stored tokens together.
 */
package com.rentedex.push.utiles;

import android.content.Context;

import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.lib_http.cookie.CookieManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.object.PushToken;
import com.rentedex.push.CmpPushManager;
import com.rentedex.push.entity.PushConfigParm;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * @description : 消息提醒工具类
 */
public class PushUtile {
    /**
     * Cached settings; null until first read, and clean sets it back to null so the next read
     * loads them from storage again.
     */
    private static PushConfigParm pushTipParm;//推送消息设置
    /**
     * Only one listener is held; setOnTokenListener replaces any earlier one.
     */
    private static OnTokenListener onTokenListener;
    /**
     * Global mute override: while true, the vibration and sound checks return false whatever the
     * saved settings say; it has no effect on needSendNotifacaton.
     */
    private static boolean isMute;

    public static PushConfigParm getPushTipParm(Context context) {
        checkAndSettingPushSettingParm(context);
        return pushTipParm;
    }

    public static void clean() {
        pushTipParm = null;
        cleanPushToken();
    }

    /**
     * 保存推送token
     */
    public static synchronized void setPushToken(String pushPlatform, String token) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            PushToken pushToken;
            // All platforms share one PushToken row. When none is found a new object is started,
            // when one is found it is edited in place, and when more than one is found all are
            // deleted and a fresh object replaces them, which drops tokens saved for the other
            // platforms.
            RealmResults<PushToken> results = realm.where(PushToken.class).findAll();
            if (results == null || results.size() == 0) {
                pushToken = new PushToken();
            } else {
                if (results.size() > 1) {
                    results.deleteAllFromRealm();
                    pushToken = new PushToken();
                } else {
                    pushToken = results.get(0);
                }
            }

            // An unrecognised platform name sets no field, but the row is still written below.
            if ("baidu".equals(pushPlatform)) {
                pushToken.setBaidu(token);
            } else if ("huawei".equals(pushPlatform)) {
                pushToken.setHuawei(token);
            } else if ("xiaomi".equals(pushPlatform)) {
                pushToken.setXiaomi(token);
            } else if ("vivo".equals(pushPlatform)) {
                pushToken.setVivo(token);
            } else if ("oppo".equals(pushPlatform)) {
                pushToken.setOppo(token);
            } else if ("honor".equals(pushPlatform)) {
                pushToken.setHonor(token);
            } else if ("meizu".equals(pushPlatform)) {
                pushToken.setMeizu(token);
            }
            realm.copyToRealmOrUpdate(pushToken);
            realm.commitTransaction();
        } catch (Exception e) {
            LogUtils.d("pushLog:Token", e.toString());
            e.printStackTrace();
            // The transaction may not have begun yet or may already be committed, so it is only
            // cancelled while it is still open.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            if (!realm.isClosed()) {
                realm.close();
            }
        }
        // The listener runs after the realm is closed and also when saving failed, so a call does
        // not prove that a token was stored.
        if (onTokenListener != null) {
            onTokenListener.onTokenArrival();
        }
    }

    public static void setOnTokenListener(OnTokenListener onTokenListener) {
        PushUtile.onTokenListener = onTokenListener;
    }

    /**
     * 获取推送token
     *
     * @return PushToken
     */
    public static PushToken getPushToken() {
        Realm realm = Realm.getDefaultInstance();
        try {
            // copyFromRealm returns a detached object, so the result stays readable after the
            // realm is closed below; the result is null when no token row exists.
            PushToken pushToken = realm.where(PushToken.class).findFirst();
            return pushToken == null ? null : realm.copyFromRealm(pushToken);
        } finally {
            realm.close();
        }
    }

    /**
     * 清理推送token
     */
    public static void cleanPushToken() {
        Realm realm = Realm.getDefaultInstance();
        try {
            // Deletes every token row for all platforms, not just one platform's token.
            RealmResults<PushToken> results = realm.where(PushToken.class).findAll();
            realm.beginTransaction();
            results.deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Exception e) {
            // 事务回滚和关闭在finally中处理
        } finally {
            if (realm != null) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
        }
    }

    public static void setMute(boolean isMute) {
        PushUtile.isMute = isMute;
    }

    /**
     * 检查是否需要从本地加载设置
     */
    private static void checkAndSettingPushSettingParm(Context context) {
        // Loads only once; later calls reuse the cached object even if the stored settings change,
        // until clean resets it.
        if (pushTipParm == null) {
            pushTipParm = new PushConfigParm();
            pushTipParm.loadConfigToSharee(context);
        }
    }

    /**
     * 是否需要震动提示
     */
    public static boolean needVibrateNotifacaton(Context context) {
        boolean need = getPushTipParm(context).isVibrationRemind() && !isMute;
        if (need) {
            return true;
        }
        LogUtils.d("消息设置不震动");
        return false;
    }

    /**
     * 是否需要提示声音
     */
    public static boolean needSoundNotifacaton(Context context) {
        boolean need = getPushTipParm(context).isSoundRemind() && !isMute;
        if (need) {
            return true;
        }
        LogUtils.d("消息设置不提示声音");
        return false;
    }

    /**
     * @param type 消息类型
     */
    public static boolean needSendNotifacaton(Context context, String type, Map<String,Object> extra) {
        // Checks run in a fixed order and the first failing one returns false: no server info, no
        // session, a veto from the hook, receiving switched off, then the time window and the
        // blocked types.
        if (ServerInfoManager.getServerInfo() == null) {
            return false;
        }

        if (CookieManager.getSession() == null) {
            return false;
        }
        // A false result from this hook suppresses the notification.
        if (CmpPushManager.cmpPushContext != null) {
            if(!CmpPushManager.cmpPushContext.needSendNotifacation(context, extra)){
                return false;
            }
        }
        PushConfigParm par = getPushTipParm(context);
        boolean needReceive = par.isUseReceive();
        //判断是否接收信息提醒
        if (!needReceive) {
            LogUtils.d("消息设置不接收，不提示消息");
            return false;
        }

        String receiveStartTime = par.getStartReceiveTime();
        String receiveEndTime = par.getEndReceiveTime();

        // The time window and the blocked-type list are only checked when both times are
        // non-blank; if either is blank, every type passes.
        if (receiveStartTime != null && !"".equals(receiveStartTime.trim())
                && receiveEndTime != null && !"".equals(receiveEndTime.trim())) {
            //判断当前时间是否在提醒时间段内
            if (!conditionCurrTime(receiveStartTime, receiveEndTime)) {
                LogUtils.d("不在接收时间范围内，不提示消息");
                return false;
            }
            String[] offTypes = par.getNotAllowReceiveType();
            if (offTypes != null && offTypes.length >= 1) {
                //判断当前类型是否在不接收消息的类型中
                for (String offType : offTypes) {
                    // Each blocked type is an exact, case-sensitive match; a null type matches
                    // none of them.
                    if (offType.equals(type)) {
                        LogUtils.d("不允许接收的类型，不提示消息");
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 判断当前时间是否在时间区间内
     *
     * @param beginTime 开始时间
     * @param endtime   结束时间
     * @return true 在 false 不在
     */
    public static boolean conditionCurrTime(String beginTime, String endtime) {
        // Both times are parsed onto the same epoch date in the default time zone, so only their
        // time of day counts.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date tempDate1 = sdf.parse(beginTime, new ParsePosition(0));
        Date tempDate2 = sdf.parse(endtime, new ParsePosition(0));

        Calendar sCal = Calendar.getInstance();
        sCal.setTime(tempDate1);

        Calendar eCal = Calendar.getInstance();
        eCal.setTime(tempDate2);

        Calendar now = Calendar.getInstance();
        long currTime;
        long startTime = sCal.getTimeInMillis();
        long endTime = eCal.getTimeInMillis();
        boolean nextDay = false;

        // A start later than the end means the window crosses midnight, so the end moves to the
        // next day; for example, 22:00–07:00 becomes 22:00 on day 0 to 07:00 on day 1.
        if (startTime > endTime) {
            endTime += 86400000;
            nextDay = true;
        }

        Date tempDate = new Date();
        now.setTime(tempDate);
        // Moves the current time of day onto the parsed date so it can be compared with the start
        // and the end.
        now.set(sCal.get(Calendar.YEAR), sCal.get(Calendar.MONTH), sCal.get(Calendar.DAY_OF_MONTH));
        currTime = now.getTimeInMillis();

        // In a window that crosses midnight, a time before the start belongs to the next day. At
        // 02:00 the value becomes 02:00 on day 1, inside 22:00–07:00. At 12:00 it becomes 12:00 on
        // day 1, past the end, so the result is false.
        if (startTime > currTime && nextDay) {
            currTime += 86400000;
        }

        // Both bounds are exclusive, so exactly 22:00 or 07:00 falls outside the window, and equal
        // start and end times give false for every current time.
        return currTime > startTime && currTime < endTime;
    }

    public interface OnTokenListener {
        void onTokenArrival();
    }
}

package com.rentedex.cmp.ui.main.conversation.dao;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.object.ConversationInfo;
import com.rentedex.cmp.m3_base.db.object.Msg;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.cmp.lib_http.utile.M3UrlUtile;
import com.rentedex.cmp.ui.broadcast.ShowNavBroadReciever;
import com.rentedex.cmp.ui.main.conversation.dao.model.ConversationIcon;
import com.rentedex.cmp.ui.main.conversation.listenner.OnConversationInfoDataChangeListenner;
import com.rentedex.cmp.ui.main.conversation.model.UIConversationInfo;
import com.rentedex.cmp.ui.main.conversation.utile.ConversationRealmUtile;
import com.rentedex.rongyun.utile.RongUtile;
import com.rentedex.uc.AppContext;

import io.realm.Realm;
import io.realm.RealmList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stored message list (ConversationInfo rows of the user's realm): office message classes
 * (type 0, id the class) and IM chats (id the chat's target), and who is told when it changes.
 */
public class ConversationInfoDao {
    private static final ConversationInfoDao instance = new ConversationInfoDao();
    private final List<OnConversationInfoDataChangeListenner> listeners = new CopyOnWriteArrayList<>();

    public static ConversationInfoDao getInstance() {
        return instance;
    }

    public void addListener(OnConversationInfoDataChangeListenner listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnConversationInfoDataChangeListenner listener) {
        listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void notifyDataChange() {
        for (OnConversationInfoDataChangeListenner listener : listeners) {
            listener.onConversationInfoDataChange();
        }
    }

    private interface Change {
        void apply(Realm realm);
    }

    private void write(Change change) {
        Realm realm = ConversationRealmUtile.getRealm();
        try {
            realm.executeTransaction(change::apply);
        } finally {
            realm.close();
        }
        notifyDataChange();
    }

    private static ConversationInfo find(Realm realm, String cId) {
        return cId == null ? null : realm.where(ConversationInfo.class).equalTo("cId", cId).findFirst();
    }

    /** The stored row (a detached copy), or null. */
    public ConversationInfo get(String cId) {
        Realm realm = ConversationRealmUtile.getRealm();
        try {
            ConversationInfo info = find(realm, cId);
            return info == null ? null : realm.copyFromRealm(info);
        } finally {
            realm.close();
        }
    }

    /** Drops every office message class. */
    public void cleanAll_V5_Message(CMPResultCallback<Boolean> callback) {
        write(realm -> realm.where(ConversationInfo.class).equalTo("type", UIConversationInfo.TYPE_V5).findAll().deleteAllFromRealm());
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    /**
     * Stores the office message classes the server listed: {messageClassify, appId, appName,
     * iconUrl, subType, unreadCount, remind, latestMessage {messageId, content, createTime (ms),
     * status, gotoParams}}.
     */
    public void saveConversationFromV5(JSONArray data) throws JSONException {
        List<ConversationInfo> rows = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            JSONObject latest = item.optJSONObject("latestMessage");
            if (latest == null) {
                latest = new JSONObject();
            }
            ConversationInfo row = new ConversationInfo();
            row.setCId(item.getString("messageClassify"));
            row.setType(UIConversationInfo.TYPE_V5);
            row.setSubType(item.optString("subType"));
            row.setMsgDisplayName(item.optString("appName"));
            row.setIconUrl(item.optString("iconUrl"));
            row.setUnreadCount(item.optInt("unreadCount"));
            row.setTimestamp(latest.optLong("createTime"));
            Msg msg = new Msg();
            msg.setMessageId(latest.optString("messageId", row.getCId()));
            msg.setContent(latest.optString("content"));
            msg.setStatus(latest.optString("status"));
            msg.setSubAppId(item.optString("appId"));
            msg.setGotoParams(latest.optString("gotoParams"));
            row.setLastestMsg(new RealmList<>(msg));
            ConversationInfoConfigProvide.setConversationInfoIsRemind(row.getCId(), item.optBoolean("remind", true));
            rows.add(row);
        }
        write(realm -> realm.copyToRealmOrUpdate(rows));
    }

    /**
     * Stores a chat's latest state: its title (kept when null), last message summary, time, send
     * status, whether that message mentions the user, and the unread count.
     */
    public void saveRongConversation(String targetId, int type, String title, CharSequence content, long time,
                                     int sentStatus, boolean mention, int unreadCount) {
        write(realm -> {
            ConversationInfo row = find(realm, targetId);
            if (row == null) {
                row = realm.createObject(ConversationInfo.class, targetId);
            }
            row.setType(type);
            if (title != null || row.getMsgDisplayName() == null) {
                row.setMsgDisplayName(title == null ? targetId : title);
            }
            row.setTimestamp(time);
            row.setUnreadCount(unreadCount);
            Msg msg = new Msg();
            msg.setMessageId(targetId);
            msg.setContent(content == null ? "" : content.toString());
            msg.setSentStatus(sentStatus);
            msg.setStatus(mention ? "mention" : "");
            row.setLastestMsg(new RealmList<>(msg));
        });
    }

    public void setTitle(String cId, String title) {
        write(realm -> {
            ConversationInfo row = find(realm, cId);
            if (row != null) {
                row.setMsgDisplayName(title);
            }
        });
    }

    public void setLastContent(String cId, String content) {
        write(realm -> {
            ConversationInfo row = find(realm, cId);
            if (row != null && row.getLastestMsg() != null && !row.getLastestMsg().isEmpty()) {
                row.getLastestMsg().get(0).setContent(content);
                row.getLastestMsg().get(0).setStatus("");
            }
        });
    }

    public void setUnreadCount(String cId, int count) {
        write(realm -> {
            ConversationInfo row = find(realm, cId);
            if (row != null) {
                row.setUnreadCount(count);
            }
        });
    }

    public void delete(String cId) {
        write(realm -> {
            ConversationInfo row = find(realm, cId);
            if (row != null) {
                row.deleteFromRealm();
            }
        });
    }

    /** Pins (at the given time, which orders the pinned rows) or unpins the row. */
    public void setTop(String cId, boolean top, long time) {
        write(realm -> {
            ConversationInfo row = find(realm, cId);
            if (row != null) {
                row.setSetTopTimeMillis(top ? Math.max(time, 1) : 0);
            }
        });
    }

    public boolean isTop(String cId) {
        ConversationInfo row = get(cId);
        return row != null && row.getSetTopTimeMillis() > 0;
    }

    public void setMark(String cId, boolean mark) {
        write(realm -> {
            ConversationInfo row = find(realm, cId);
            if (row != null) {
                row.setMark(mark);
            }
        });
    }

    public void setDepartmentType(String cId, int departmentType) {
        write(realm -> {
            ConversationInfo row = find(realm, cId);
            if (row != null) {
                row.setDepartmentType(departmentType);
            }
        });
    }

    /** The ids of the stored rows of a type. */
    public List<String> getIds(int type) {
        List<String> ids = new ArrayList<>();
        Realm realm = ConversationRealmUtile.getRealm();
        try {
            for (ConversationInfo row : realm.where(ConversationInfo.class).equalTo("type", type).findAll()) {
                ids.add(row.getCId());
            }
        } finally {
            realm.close();
        }
        return ids;
    }

    /** Unread messages of all rows that remind. */
    public int getUnCount() {
        int count = 0;
        for (UIConversationInfo info : getUIConversationInfos()) {
            if (info.isRemind()) {
                count += info.getUnCount();
            }
        }
        return count;
    }

    /** Removes the chats left with no message and nothing unread. */
    public void deleteUnuseMsg() {
        write(realm -> {
            List<ConversationInfo> unused = new ArrayList<>();
            for (ConversationInfo row : realm.where(ConversationInfo.class).findAll()) {
                if (row.getType() != UIConversationInfo.TYPE_V5 && row.getUnreadCount() == 0 && TextUtils.isEmpty(content(row))) {
                    unused.add(row);
                }
            }
            for (ConversationInfo row : unused) {
                row.deleteFromRealm();
            }
        });
    }

    /** Shows or hides the red dot of the messages tab ("55") of the main screen. */
    public void setConversationBadgeByRealm() {
        Intent intent = new Intent(ShowNavBroadReciever.ACTION);
        intent.setPackage(AppContext.getInstance().getPackageName());
        intent.putExtra("method", "setBadge");
        intent.putExtra("appId", "55");
        intent.putExtra("show", getUnCount() > 0);
        AppContext.getInstance().sendBroadcast(intent);
    }

    /** The rows as shown: pinned first (last pinned first), then the newest first. */
    public List<UIConversationInfo> getUIConversationInfos() {
        List<ConversationInfo> rows;
        Realm realm = ConversationRealmUtile.getRealm();
        try {
            rows = realm.copyFromRealm(realm.where(ConversationInfo.class).findAll());
        } finally {
            realm.close();
        }
        Collections.sort(rows, (a, b) -> a.getSetTopTimeMillis() != b.getSetTopTimeMillis()
                ? Long.compare(b.getSetTopTimeMillis(), a.getSetTopTimeMillis()) : Long.compare(b.getTimestamp(), a.getTimestamp()));
        List<UIConversationInfo> list = new ArrayList<>();
        for (ConversationInfo row : rows) {
            list.add(toUI(row));
        }
        return list;
    }

    private static String content(ConversationInfo row) {
        return row.getLastestMsg() == null || row.getLastestMsg().isEmpty() ? "" : row.getLastestMsg().get(0).getContent();
    }

    private static UIConversationInfo toUI(ConversationInfo row) {
        UIConversationInfo info = new UIConversationInfo();
        Msg msg = row.getLastestMsg() == null || row.getLastestMsg().isEmpty() ? new Msg() : row.getLastestMsg().get(0);
        info.setC_id(row.getCId());
        info.setType(row.getType());
        info.setSubType(row.getSubType());
        info.setTitle(row.getMsgDisplayName());
        info.setContent(msg.getContent());
        info.setTime(row.getTimestamp() > 0 ? formatTime(row.getTimestamp()) : "");
        info.setUnCount(row.getUnreadCount());
        info.setTop(row.getSetTopTimeMillis() > 0 ? 1 : 0);
        info.setMark(row.isMark());
        info.setSentStatus(msg.getSentStatus());
        info.setDepartmentType(row.getDepartmentType());
        if (row.getType() == UIConversationInfo.TYPE_V5) {
            info.setRemind(ConversationInfoConfigProvide.getConversationInfoIsRemind(row.getCId()));
            info.setAppId(msg.getSubAppId());
            info.setGotoParams(msg.getGotoParams());
            info.setIcon(TextUtils.isEmpty(row.getIconUrl())
                    ? ConversationIcon.ofRes(R.drawable.ic_msg_app, Color.parseColor("#3AADFB"))
                    : ConversationIcon.ofUrl(ServerInfoManager.getServerInfo().getServerurl() + row.getIconUrl(), R.drawable.ic_msg_app));
        } else {
            // a chat reminds unless it is muted
            info.setRemind(RongUtile.canSet(row.getCId(), false));
            info.setShowMention("mention".equals(msg.getStatus()));
            info.setIcon(ConversationIcon.ofUrl(row.getType() == UIConversationInfo.TYPE_PRIVATE
                    ? M3UrlUtile.getUserAvatarUrl(row.getCId()) : M3UrlUtile.getGroupImage(row.getCId()), 0));
        }
        return info;
    }

    /** "HH:mm" today, "MM-dd" this year, else "yyyy-MM-dd". */
    private static String formatTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String pattern = now.get(Calendar.YEAR) != then.get(Calendar.YEAR) ? "yyyy-MM-dd"
                : now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}

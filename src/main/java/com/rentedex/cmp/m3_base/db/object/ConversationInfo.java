/*
 * Realm row for one entry of the conversation list, keyed by cId. It holds the entry's type,
 * unread count, timestamps, display name, icon, mark and department type, and a list of its latest
 * Msg rows. The one-line accessors read and write the fields directly; on a managed instance they
 * go to the database.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A conversation of the message list. */
public class ConversationInfo extends RealmObject {
    @PrimaryKey
    private String cId;
    private int topSort;
    private int type;
    private String subType;
    /**
     * Holds references to Msg rows, not copies. Deleting this conversation leaves those Msg rows
     * in the database, and a Msg with a given messageId is one row shared by every list that
     * references it.
     */
    private RealmList<Msg> lastestMsg;
    private int unreadCount;
    private long timestamp;
    private boolean isvisible;
    private boolean msgIsVisible;
    private String path;
    private String iconUrl;
    private String msgDisplayName;
    /**
     * Reads 0 until set, since primitive long fields can't be null in Realm.
     */
    private long setTopTimeMillis;
    private boolean mark;
    private int departmentType;

    public String getCId() { return cId; }
    public void setCId(String cId) { this.cId = cId; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getSubType() { return subType; }
    public void setSubType(String subType) { this.subType = subType; }
    public RealmList<Msg> getLastestMsg() { return lastestMsg; }
    public void setLastestMsg(RealmList<Msg> lastestMsg) { this.lastestMsg = lastestMsg; }
    public int getUnreadCount() { return unreadCount; }
    public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getMsgDisplayName() { return msgDisplayName; }
    public void setMsgDisplayName(String msgDisplayName) { this.msgDisplayName = msgDisplayName; }
    public long getSetTopTimeMillis() { return setTopTimeMillis; }
    public void setSetTopTimeMillis(long setTopTimeMillis) { this.setTopTimeMillis = setTopTimeMillis; }
    public boolean isMark() { return mark; }
    public void setMark(boolean mark) { this.mark = mark; }
    public int getDepartmentType() { return departmentType; }
    public void setDepartmentType(int departmentType) { this.departmentType = departmentType; }
}

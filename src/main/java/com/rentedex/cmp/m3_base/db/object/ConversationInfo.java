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
    private RealmList<Msg> lastestMsg;
    private int unreadCount;
    private long timestamp;
    private boolean isvisible;
    private boolean msgIsVisible;
    private String path;
    private String iconUrl;
    private String msgDisplayName;
    private long setTopTimeMillis;
    private boolean mark;
    private int departmentType;
}

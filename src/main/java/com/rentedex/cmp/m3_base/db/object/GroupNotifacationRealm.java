/*
 * Realm row for one group notification, keyed by id, with its message id, receive time, content,
 * hide flag, operator, data, operation and five spare extra fields.
 */
package com.rentedex.cmp.m3_base.db.object;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/** A group notification received over IM. */
public class GroupNotifacationRealm extends RealmObject {
    @PrimaryKey
    private String id;
    private String messageID;
    private long receiveTime;
    private String content;
    private String lconUrl;
    private boolean hide;
    private String operatorUserId;
    private String operatorUserName;
    private String data;
    private String operation;
    private String extra1;
    private String extra2;
    private String extra3;
    private String extra4;
    private String extra5;
}
